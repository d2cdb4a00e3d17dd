/*
 * Wraps a WebSocket client. Each binary message is copied into a fresh array and passed to
 * listener, and closes and errors are forwarded to it, while text messages are ignored. listener
 * is used without a null check, so setListener must run before any message arrives. dispose dials
 * again each time until shutdown sets shutDown.
 */
package app.socket;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;

/**
 * Client side: connects to the server's URI.
 */
public class SocketClient extends WebSocketClient implements SocketClientApi {

    public DataSink listener;
    public volatile boolean shutDown;

    public SocketClient(URI uri) {
        super(uri);
    }

    public void startReadThread() {
        connect();
    }

    @Override
    public void send(byte[] data) {
        // Sends made while the socket is not open are dropped, instead of reaching the library's
        // send, which throws when not connected.
        if (isOpen()) {
            super.send(data);
        }
    }

    /** Dials again, unless shut down. */
    @Override
    public void dispose() {
        if (!shutDown) {
            reconnect();
        }
    }

    @Override
    public void shutdown() {
        shutDown = true;
        close();
    }

    @Override
    public void setListener(DataSink listener) {
        this.listener = listener;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        byte[] frame = new byte[bytes.remaining()];
        bytes.get(frame);
        listener.onData(frame);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        listener.onDisconnected(code, reason, remote);
    }

    @Override
    public void onError(Exception e) {
        listener.onError(e);
    }
}
