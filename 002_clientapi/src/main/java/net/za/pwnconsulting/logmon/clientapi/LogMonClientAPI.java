package net.za.pwnconsulting.logmon.clientapi;

/**
 * The logging methods that every LogMon client API offers.
 */
public interface LogMonClientAPI {
    /**
     * Logs an informational message
     *
     * @param pLogMonOwner The owner of the log message
     * @param pMessage     The short description of the log entry
     * @param pDetails     The details of the message
     */
    public void logInfo(LogMonOwner pLogMonOwner, String pMessage, String pDetails);

    /**
     * Logs a warning message
     *
     * @param pLogMonOwner The owner of the log message
     * @param pMessage     The short description of the log entry
     * @param pDetails     The details of the message
     */
    public void logWarning(LogMonOwner pLogMonOwner, String pMessage, String pDetails);

    /**
     * Logs an error message
     *
     * @param pLogMonOwner The owner of the log message
     * @param pMessage     The short description of the log entry
     * @param pDetails     The details of the message
     */
    public void logError(LogMonOwner pLogMonOwner, String pMessage, String pDetails);

    /**
     * Logs a debug message
     *
     * @param pLogMonOwner The owner of the log message
     * @param pMessage     The short description of the log entry
     * @param pDetails     The details of the message
     */
    public void logDebug(LogMonOwner pLogMonOwner, String pMessage, String pDetails);

    /**
     * Logs a set of performance counters
     *
     * @param pLogMonOwner The owner of the log message
     * @param pCounters    The performance counters to send to the server
     */
    public void logPerformance(LogMonOwner pLogMonOwner, LogMonPerfCounter[] pCounters);

    /**
     * Logs an alert message
     *
     * @param pLogMonOwner The owner of the log message
     * @param pMessage     The short description of the log entry
     * @param pDetails     The details of the message
     * @param pAlertKind   The kind of message id received from the queryserver
     */
    public void logAlert(LogMonOwner pLogMonOwner, String pMessage, String pDetails, int pAlertKind);

    /**
     * Logs an audit message
     *
     * @param pLogMonOwner The owner of the log message
     * @param pMessage     The short description of the log entry
     * @param pDetails     The details of the message
     * @param pUser        The user who performed the modification, or audit event
     */
    public void logAudit(LogMonOwner pLogMonOwner, String pMessage, String pDetails, String pUser);
}
