package net.za.pwnconsulting.logmon.rar.cci.data.client;

import java.sql.Timestamp;

/**
 * The record for an informational log entry.
 */
public class InfoLogMessage extends LogMessage {
    /**
     * Construct a new InfoLogMessage
     *
     * @param pSystemID  The system ID of the owner
     * @param pNodeID    The node ID of the owner
     * @param pClientID  The client ID of the owner
     * @param pMessage   The short description of the log entry
     * @param pDetails   The details of the log entry
     * @param pTimestamp When the entry was made
     */
    public InfoLogMessage(String pSystemID, String pNodeID, String pClientID, String pMessage, String pDetails, Timestamp pTimestamp) {
        super("Info", pSystemID, pNodeID, pClientID, pMessage, pDetails, pTimestamp);
    }
}
