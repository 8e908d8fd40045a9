package net.za.pwnconsulting.logmon.rar.cci.data.client;

import java.sql.Timestamp;

/**
 * The record for a performance log entry.
 */
public class PerformanceLogMessage extends LogMessage {
    /**
     * Construct a new PerformanceLogMessage
     *
     * @param pSystemID  The system ID of the owner
     * @param pNodeID    The node ID of the owner
     * @param pClientID  The client ID of the owner
     * @param pMessage   The short description of the log entry
     * @param pDetails   The details of the log entry
     * @param pTimestamp When the entry was made
     */
    public PerformanceLogMessage(String pSystemID, String pNodeID, String pClientID, String pMessage, String pDetails, Timestamp pTimestamp) {
        super("Performance", pSystemID, pNodeID, pClientID, pMessage, pDetails, pTimestamp);
    }
}
