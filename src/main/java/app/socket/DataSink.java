package app.socket;

/**
 * Receives what happens on a connection.
 */
public interface DataSink {
    void onData(byte[] frame);

    void onError(Exception e);

    void onDisconnected(int code, String reason, boolean isFromRemote);
}
