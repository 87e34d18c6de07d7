/*
 * Lists the three states that getConnectionStatus reports for the connection.
 */
package unnamed

enum class ConnectionStatus {
    CONNECTING,
    CONNECTED,
    DISCONNECTED
}
