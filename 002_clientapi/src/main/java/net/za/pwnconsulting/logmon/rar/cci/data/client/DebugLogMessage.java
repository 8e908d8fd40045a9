package net.za.pwnconsulting.logmon.rar.cci.data.client;

import java.sql.Timestamp;

/**
 * The record for a debug log entry.
 */
public class DebugLogMessage extends LogMessage {
    /**
     * Construct a new DebugLogMessage
     *
     * @param pSystemID  The system ID of the owner
     * @param pNodeID    The node ID of the owner
     * @param pClientID  The client ID of the owner
     * @param pMessage   The short description of the log entry
     * @param pDetails   The details of the log entry
     * @param pTimestamp When the entry was made
     */
    public DebugLogMessage(String pSystemID, String pNodeID, String pClientID, String pMessage, String pDetails, Timestamp pTimestamp) {
        super("Debug", pSystemID, pNodeID, pClientID, pMessage, pDetails, pTimestamp);
    }
}
