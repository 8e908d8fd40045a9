package net.za.pwnconsulting.logmon.rar.cci.data.client;

import java.sql.Timestamp;

import javax.resource.cci.Record;

/**
 * A record that a client hands to the LogMon resource adapter: the owner's three IDs, and the
 * message, details and timestamp of the entry.
 */
public abstract class LogMessage implements Record {
    /**
     * The name of the record, which names its kind
     */
    private String mRecordName;

    /**
     * The short description of the record
     */
    private String mRecordShortDescription;

    /**
     * The system ID of the owner
     */
    private String mSystemID;

    /**
     * The node ID of the owner
     */
    private String mNodeID;

    /**
     * The client ID of the owner
     */
    private String mClientID;

    /**
     * The short description of the log entry
     */
    private String mMessage;

    /**
     * The details of the log entry
     */
    private String mDetails;

    /**
     * When the entry was made
     */
    private Timestamp mTimestamp;

    /**
     * Construct a new LogMessage
     *
     * @param pRecordName The name of the record, which names its kind
     * @param pSystemID   The system ID of the owner
     * @param pNodeID     The node ID of the owner
     * @param pClientID   The client ID of the owner
     * @param pMessage    The short description of the log entry
     * @param pDetails    The details of the log entry
     * @param pTimestamp  When the entry was made
     */
    protected LogMessage(String pRecordName, String pSystemID, String pNodeID, String pClientID, String pMessage, String pDetails, Timestamp pTimestamp) {
        mRecordName = pRecordName;
        mSystemID = pSystemID;
        mNodeID = pNodeID;
        mClientID = pClientID;
        mMessage = pMessage;
        mDetails = pDetails;
        mTimestamp = pTimestamp;
    }

    /**
     * @return The name of the record, which names its kind
     */
    public String getRecordName() {
        return mRecordName;
    }

    /**
     * @param pRecordName The name of the record
     */
    public void setRecordName(String pRecordName) {
        mRecordName = pRecordName;
    }

    /**
     * @return The short description of the record
     */
    public String getRecordShortDescription() {
        return mRecordShortDescription;
    }

    /**
     * @param pRecordShortDescription The short description of the record
     */
    public void setRecordShortDescription(String pRecordShortDescription) {
        mRecordShortDescription = pRecordShortDescription;
    }

    /**
     * @return A shallow copy of this record
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * @return The system ID of the owner
     */
    public String getSystemID() {
        return mSystemID;
    }

    /**
     * @return The node ID of the owner
     */
    public String getNodeID() {
        return mNodeID;
    }

    /**
     * @return The client ID of the owner
     */
    public String getClientID() {
        return mClientID;
    }

    /**
     * @return The short description of the log entry
     */
    public String getMessage() {
        return mMessage;
    }

    /**
     * @return The details of the log entry
     */
    public String getDetails() {
        return mDetails;
    }

    /**
     * @return When the entry was made
     */
    public Timestamp getTimestamp() {
        return mTimestamp;
    }
}
