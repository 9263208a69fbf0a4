/*
 * Receives a ProtocolManager when a connection is attached and again when it is detached.
 */
package unnamed;

public interface ConnectionListener {
    void onAttach(ProtocolManager protocolManager);

    void onDetach(ProtocolManager protocolManager);
}
