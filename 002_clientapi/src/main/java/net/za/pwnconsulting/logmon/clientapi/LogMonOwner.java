package net.za.pwnconsulting.logmon.clientapi;

/**
 * Identifies who logs a message: the system, the node it runs on and the client within it.
 */
public class LogMonOwner {
    /**
     * The system ID
     */
    private String mSystemID;

    /**
     * The node ID
     */
    private String mNodeID;

    /**
     * The client ID
     */
    private String mClientID;

    /**
     * Construct a new LogMonOwner
     *
     * @param pSystemID The system ID
     * @param pNodeID   The node ID
     * @param pClientID The client ID
     */
    public LogMonOwner(String pSystemID, String pNodeID, String pClientID) {
        mSystemID = pSystemID;
        mNodeID = pNodeID;
        mClientID = pClientID;
    }

    /**
     * @return The system ID
     */
    public String getSystemID() {
        return mSystemID;
    }

    /**
     * @return The node ID
     */
    public String getNodeID() {
        return mNodeID;
    }

    /**
     * @return The client ID
     */
    public String getClientID() {
        return mClientID;
    }

    /**
     * Two owners are equal when their three IDs are; instances of subclasses compare too
     */
    public boolean equals(Object pObject) {
        if (!(pObject instanceof LogMonOwner))
            return false;
        LogMonOwner vOther = (LogMonOwner) pObject;
        return (String.valueOf(mSystemID).equals(String.valueOf(vOther.getSystemID()))
                && String.valueOf(mNodeID).equals(String.valueOf(vOther.getNodeID()))
                && String.valueOf(mClientID).equals(String.valueOf(vOther.getClientID())));
    }

    /**
     * Hashes the three IDs, consistent with equals
     */
    public int hashCode() {
        return (String.valueOf(mSystemID).hashCode() * 31 + String.valueOf(mNodeID).hashCode()) * 31 + String.valueOf(mClientID).hashCode();
    }
}
