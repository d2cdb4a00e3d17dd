package app.socket;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

/**
 * Server side: listens on the address and talks to the peer that connects.
 */
public class SocketServerClient extends WebSocketServer implements SocketClientApi {

    public DataSink listener;

    public SocketServerClient(InetSocketAddress address) {
        super(address);
    }

    /** Starts listening. */
    public void reconnect() {
        start();
    }

    @Override
    public void send(byte[] data) {
        broadcast(data);
    }

    /** Closes the peer's connection. */
    @Override
    public void dispose() {
        for (WebSocket peer : getConnections()) {
            peer.close();
        }
    }

    /** Waits at most 500 ms for the server to end: a close seen by the server thread stops it too. */
    @Override
    public void shutdown() {
        try {
            stop(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void setListener(DataSink listener) {
        this.listener = listener;
    }

    @Override
    public void onOpen(WebSocket peer, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket peer, String message) {
    }

    @Override
    public void onMessage(WebSocket peer, ByteBuffer bytes) {
        byte[] frame = new byte[bytes.remaining()];
        bytes.get(frame);
        listener.onData(frame);
    }

    @Override
    public void onClose(WebSocket peer, int code, String reason, boolean remote) {
        listener.onDisconnected(code, reason, remote);
    }

    @Override
    public void onError(WebSocket peer, Exception e) {
        listener.onError(e);
    }

    @Override
    public void onStart() {
    }
}
