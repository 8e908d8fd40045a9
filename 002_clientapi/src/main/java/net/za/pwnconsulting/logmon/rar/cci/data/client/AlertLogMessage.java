package net.za.pwnconsulting.logmon.rar.cci.data.client;

import java.sql.Timestamp;

/**
 * The record for an alert log entry, which carries the kind of alert.
 */
public class AlertLogMessage extends LogMessage {
    /**
     * The kind of message id received from the queryserver
     */
    private int mAlertKind;

    /**
     * Construct a new AlertLogMessage
     *
     * @param pSystemID  The system ID of the owner
     * @param pNodeID    The node ID of the owner
     * @param pClientID  The client ID of the owner
     * @param pMessage   The short description of the log entry
     * @param pDetails   The details of the log entry
     * @param pTimestamp When the entry was made
     * @param pAlertKind The kind of message id received from the queryserver
     */
    public AlertLogMessage(String pSystemID, String pNodeID, String pClientID, String pMessage, String pDetails, Timestamp pTimestamp, int pAlertKind) {
        super("Alert", pSystemID, pNodeID, pClientID, pMessage, pDetails, pTimestamp);
        mAlertKind = pAlertKind;
    }

    /**
     * @return The kind of message id received from the queryserver
     */
    public int getAlertKind() {
        return mAlertKind;
    }
}
