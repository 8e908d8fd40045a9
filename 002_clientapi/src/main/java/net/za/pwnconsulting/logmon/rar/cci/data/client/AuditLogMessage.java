package net.za.pwnconsulting.logmon.rar.cci.data.client;

import java.sql.Timestamp;

/**
 * The record for an audit log entry, which carries the user.
 */
public class AuditLogMessage extends LogMessage {
    /**
     * The user who performed the modification, or audit event
     */
    private String mUser;

    /**
     * Construct a new AuditLogMessage
     *
     * @param pSystemID  The system ID of the owner
     * @param pNodeID    The node ID of the owner
     * @param pClientID  The client ID of the owner
     * @param pMessage   The short description of the log entry
     * @param pDetails   The details of the log entry
     * @param pTimestamp When the entry was made
     * @param pUser      The user who performed the modification, or audit event
     */
    public AuditLogMessage(String pSystemID, String pNodeID, String pClientID, String pMessage, String pDetails, Timestamp pTimestamp, String pUser) {
        super("Audit", pSystemID, pNodeID, pClientID, pMessage, pDetails, pTimestamp);
        mUser = pUser;
    }

    /**
     * @return The user who performed the modification, or audit event
     */
    public String getUser() {
        return mUser;
    }
}
