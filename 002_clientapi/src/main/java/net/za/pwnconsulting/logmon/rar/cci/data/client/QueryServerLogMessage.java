package net.za.pwnconsulting.logmon.rar.cci.data.client;

/**
 * The record that asks LogMon whether an owner may log a kind of message; it carries no entry.
 */
public class QueryServerLogMessage extends LogMessage {
    /**
     * The kind char asked about: I, W, E, D, P, A or U
     */
    private String mLogKind;

    /**
     * Construct a new QueryServerLogMessage
     *
     * @param pSystemID The system ID of the owner
     * @param pNodeID   The node ID of the owner
     * @param pClientID The client ID of the owner
     * @param pLogKind  The kind char asked about: I, W, E, D, P, A or U
     */
    public QueryServerLogMessage(String pSystemID, String pNodeID, String pClientID, String pLogKind) {
        super("QueryServer", pSystemID, pNodeID, pClientID, null, null, null);
        mLogKind = pLogKind;
    }

    /**
     * @return The kind char asked about
     */
    public String getLogKind() {
        return mLogKind;
    }
}
