package app.socket;

/**
 * One side of the connection, server or client.
 */
public interface SocketClientApi {
    /** Sends a binary frame to the peer; dropped while no peer is connected. */
    void send(byte[] data);

    /** Drops the current connection so that it is made again. */
    void dispose();

    /** Closes for good. */
    void shutdown();

    void setListener(DataSink listener);
}
