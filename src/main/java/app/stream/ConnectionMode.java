/*
 * Chooses whether VideoStreamer listens on a port or connects to a URI.
 */
package app.stream;

public enum ConnectionMode {
    Server,
    Client
}
