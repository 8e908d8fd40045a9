package net.za.pwnconsulting.logmon.clientapi.cci;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.resource.cci.ConnectionFactory;

import net.za.pwnconsulting.javaconfig.exceptions.ExceptionHelper;
import net.za.pwnconsulting.logmon.clientapi.LogMonClientAPI;
import net.za.pwnconsulting.logmon.clientapi.LogMonClientAPIException;
import net.za.pwnconsulting.logmon.clientapi.LogMonOwner;
import net.za.pwnconsulting.logmon.clientapi.LogMonPerfCounter;
import net.za.pwnconsulting.logmon.rar.cci.LogMonInteractionSpec;
import net.za.pwnconsulting.logmon.rar.cci.data.client.AlertLogMessage;
import net.za.pwnconsulting.logmon.rar.cci.data.client.AuditLogMessage;
import net.za.pwnconsulting.logmon.rar.cci.data.client.DebugLogMessage;
import net.za.pwnconsulting.logmon.rar.cci.data.client.ErrorLogMessage;
import net.za.pwnconsulting.logmon.rar.cci.data.client.InfoLogMessage;
import net.za.pwnconsulting.logmon.rar.cci.data.client.LogMessage;
import net.za.pwnconsulting.logmon.rar.cci.data.client.PerformanceLogMessage;
import net.za.pwnconsulting.logmon.rar.cci.data.client.QueryServerLogMessage;
import net.za.pwnconsulting.logmon.rar.cci.data.client.WarningLogMessage;

/**
 * Represents a J2EE CCI component that can be called from a client.
 * <P>
 * This class contains a set of utility methods for logging to LogMon.  The RAR is
 * used for the actual delivery, but the connection pooling features of J2EE are used
 * so that much of the network overhead can be skipped by the client.<BR><BR>
 * @see net.za.pwnconsulting.logmon.clientapi.LogMonClientAPIException
 */
public class CCILogMonClientAPI implements LogMonClientAPI
{
    /**
     * The default interaction specification for all requests, specifying a data request
     */
    private static final LogMonInteractionSpec LOGMON_INTERACTION_SPEC = new LogMonInteractionSpec("Data", 0, 0);

    /**
     * When te API boots, whether ot not connection failures must be immediately reported
     */
    private boolean mAlertOnFail;

    /**
     * Stores the connection factory
     */
    private ConnectionFactory mConnectionFactory;

    /**
     * Stores a list of all known logging capabilities
     */
    private List mCanLogList;

    /**
     * How long do we cache our 'can_log' entries for
     */
    private static final long INTERVAL_TIME = 60000;

    /**
     * Cache entry for one owner and one log kind, used by both client APIs. Two entries are equal
     * only when the owner matches and the kind char is the same, which is what lets indexOf find
     * an earlier entry for a fresh probe object.
     */
    public static class LogMonCheck extends LogMonOwner {
        private char mLogKind;
        private boolean mCanLog;
        private long mLastCheckTime;

        public LogMonCheck(String pSystemID, String pNodeID, String pClientID, char pLogKind) {
            super(pSystemID, pNodeID, pClientID);

            mLogKind = pLogKind;
            // The time of the last server check in milliseconds. Starting at 0 makes the first
            // canLog call always ask the server, since the current time minus 0 exceeds
            // INTERVAL_TIME.
            mLastCheckTime = 0;
            // Only seen until the first completed check overwrites it; if that check throws, this
            // value and the time are left as they are, so the check is retried on the next call.
            mCanLog = true;
        }

        public LogMonCheck(LogMonOwner pLogMonOwner, char pLogKind) {
            this(pLogMonOwner.getSystemID(), pLogMonOwner.getNodeID(), pLogMonOwner.getClientID(), pLogKind);
        }

        public char getLogKind() {
            return mLogKind;
        }

        public boolean isCanLog() {
            return mCanLog;
        }

        public long getLastCheckTime() {
            return mLastCheckTime;
        }

        public void setLastCheckTime(long pLastCheckTime) {
            mLastCheckTime = pLastCheckTime;
        }

        public void setCanLog(boolean pCanLog) {
            mCanLog = pCanLog;
        }

        /**
         * Mixes the kind char into the owner hash so the entries for 'I' and 'W' of one owner
         * usually hash apart; equal objects still get equal hashes because equals also requires
         * the same kind.
         */
        public int hashCode() {
            return (super.hashCode() ^ mLogKind);
        }

        public boolean equals(Object pObject) {
            return ((super.equals(pObject)) && (pObject instanceof LogMonCheck) && (((LogMonCheck) pObject).getLogKind() == this.getLogKind()));
        }
    }

    /**
     * Construct a new CCILogMonClientAPI
     * <p>
     * The JNDI name for the datasource registered by the administrator
     * must be specified in order to be able to retrieve the connection
     * factory.<BR><BR>
     *
     * @param pLogMonDatasource The JNDI datasource name
     * @param pAlertOnFail      When te API boots, whether ot not connection failures must be immediately reported
     * @throws net.za.pwnconsulting.logmon.clientapi.LogMonClientAPIException
     *          Throws this if unable to look up the datasource value
     */
    public CCILogMonClientAPI(String pLogMonDatasource, boolean pAlertOnFail) {
        mAlertOnFail = pAlertOnFail;
        // Construction fails with LogMonClientAPIException if the JNDI lookup fails or yields
        // null, so no instance exists without a factory.
        mConnectionFactory = this.init(pLogMonDatasource);

        mCanLogList = new ArrayList();
    }

    /**
     * Writes an informational message to the database via the RAR
     *
     * @param pLogMonOwner The owner of the log message
     * @param pMessage     The short description of the log entry
     * @param pDetails     The details of the message
     * @see net.za.pwnconsulting.logmon.rar.cci.data.client.InfoLogMessage
     */
    public void logInfo(LogMonOwner pLogMonOwner, String pMessage, String pDetails) {
        // Console output comes before the loggability check, so it happens whether or not LogMon
        // accepts this kind.
        logToConsole(pLogMonOwner, pMessage, pDetails);

        if (canLog(pLogMonOwner, 'I'))
            sendMessage(new InfoLogMessage(pLogMonOwner.getSystemID(), pLogMonOwner.getNodeID(), pLogMonOwner.getClientID(), pMessage, pDetails, new java.sql.Timestamp(new java.util.Date().getTime())));
    }

    /**
     * Console output of log messages; currently does nothing
     */
    private void logToConsole(LogMonOwner pLogMonOwner, String pMessage, String pDetails) {
    }

    /**
     * Writes a warning message to the database via the RAR
     *
     * @param pLogMonOwner The owner of the log message
     * @param pMessage     The short description of the log entry
     * @param pDetails     The details of the message
     * @see net.za.pwnconsulting.logmon.rar.cci.data.client.WarningLogMessage
     */
    public void logWarning(LogMonOwner pLogMonOwner, String pMessage, String pDetails) {
        logToConsole(pLogMonOwner, pMessage, pDetails);

        if (canLog(pLogMonOwner, 'W'))
            sendMessage(new WarningLogMessage(pLogMonOwner.getSystemID(), pLogMonOwner.getNodeID(), pLogMonOwner.getClientID(), pMessage, pDetails, new java.sql.Timestamp(new java.util.Date().getTime())));
    }

    /**
     * Writes an error message to the database via the RAR
     *
     * @param pLogMonOwner The owner of the log message
     * @param pMessage     The short description of the log entry
     * @param pDetails     The details of the message
     * @see net.za.pwnconsulting.logmon.rar.cci.data.client.ErrorLogMessage
     */
    public void logError(LogMonOwner pLogMonOwner, String pMessage, String pDetails) {
        logToConsole(pLogMonOwner, pMessage, pDetails);

        if (canLog(pLogMonOwner, 'E'))
            sendMessage(new ErrorLogMessage(pLogMonOwner.getSystemID(), pLogMonOwner.getNodeID(), pLogMonOwner.getClientID(), pMessage, pDetails, new java.sql.Timestamp(new java.util.Date().getTime())));
    }

    /**
     * Writes an debug message to the database via the RAR
     *
     * @param pLogMonOwner The owner of the log message
     * @param pMessage     The short description of the log entry
     * @param pDetails     The details of the message
     * @see net.za.pwnconsulting.logmon.rar.cci.data.client.DebugLogMessage
     */
    public void logDebug(LogMonOwner pLogMonOwner, String pMessage, String pDetails) {
        logToConsole(pLogMonOwner, pMessage, pDetails);

        if (canLog(pLogMonOwner, 'D'))
            sendMessage(new DebugLogMessage(pLogMonOwner.getSystemID(), pLogMonOwner.getNodeID(), pLogMonOwner.getClientID(), pMessage, pDetails, new java.sql.Timestamp(new java.util.Date().getTime())));
    }

    /**
     * Writes an performance message to the database via the RAR
     *
     * @param pLogMonOwner The owner of the log message
     * @param pCounters    The performance counters to send to the server
     * @see net.za.pwnconsulting.logmon.rar.cci.data.client.PerformanceLogMessage
     */
    public void logPerformance(LogMonOwner pLogMonOwner, LogMonPerfCounter[] pCounters) {
        // Counters are only encoded once kind 'P' may be logged, so a null or empty array throws
        // only then. Performance messages skip logToConsole; the encoded counters travel as the
        // message and the details are empty.
        if (canLog(pLogMonOwner, 'P'))
            sendMessage(new PerformanceLogMessage(pLogMonOwner.getSystemID(), pLogMonOwner.getNodeID(), pLogMonOwner.getClientID(), encodePerformanceCounters(pCounters), "", new java.sql.Timestamp(new java.util.Date().getTime())));
    }

    /**
     * Writes an alert message to the database via the RAR
     *
     * @param pLogMonOwner The owner of the log message
     * @param pMessage     The short description of the log entry
     * @param pDetails     The details of the message
     * @param pAlertKind   The kind of message id received from the queryserver
     * @see net.za.pwnconsulting.logmon.rar.cci.data.client.AlertLogMessage
     */
    public void logAlert(LogMonOwner pLogMonOwner, String pMessage, String pDetails, int pAlertKind) {
        logToConsole(pLogMonOwner, pMessage, pDetails);

        if (canLog(pLogMonOwner, 'A'))
            sendMessage(new AlertLogMessage(pLogMonOwner.getSystemID(), pLogMonOwner.getNodeID(), pLogMonOwner.getClientID(), pMessage, pDetails, new java.sql.Timestamp(new java.util.Date().getTime()), pAlertKind));
    }

    /**
     * Writes an audit message to the database via the RAR
     *
     * @param pLogMonOwner The owner of the log message
     * @param pMessage     The short description of the log entry
     * @param pDetails     The details of the message
     * @param pUser        The user who performed the modification, or audit event
     * @see net.za.pwnconsulting.logmon.rar.cci.data.client.AuditLogMessage
     */
    public void logAudit(LogMonOwner pLogMonOwner, String pMessage, String pDetails, String pUser) {
        logToConsole(pLogMonOwner, pMessage, pDetails);

        if (canLog(pLogMonOwner, 'U'))
            sendMessage(new AuditLogMessage(pLogMonOwner.getSystemID(), pLogMonOwner.getNodeID(), pLogMonOwner.getClientID(), pMessage, pDetails, new java.sql.Timestamp(new java.util.Date().getTime()), pUser));
    }

    /**
     * Returns a boolean indicating whether or not the request was successfully sent to LogMon, or not
     * <p>
     * This is dependant on the mAlertOnFail, so it can be changed<BR><BR>
     *
     * @see LogMonClientAPIException
     */
    private boolean sendMessage(LogMessage pLogMessage) throws LogMonClientAPIException {
        boolean vRes = false;

        try {
            javax.resource.cci.Connection vConnection = mConnectionFactory.getConnection();
            try {
                javax.resource.cci.Interaction vInteraction = vConnection.createInteraction();
                try {
                    // The nested finally blocks close the interaction before the connection, and
                    // each one is closed even when the step inside it fails.
                    vRes = vInteraction.execute(LOGMON_INTERACTION_SPEC, pLogMessage, null);
                } finally {
                    vInteraction.close();
                }
            } finally {
                vConnection.close();
            }
        } catch (javax.resource.ResourceException e) {
            // With mAlertOnFail false a ResourceException is swallowed and false is returned;
            // through checkLogMon that false is stored as "cannot log" for INTERVAL_TIME.
            if (mAlertOnFail)
                throw new LogMonClientAPIException("Error communicating with LogMon: " + e.getMessage() +
                        ", Linked Exception: " + (e.getLinkedException() == null ? "unspecified" : e.getLinkedException().getMessage()) + ", Error Code: " + (e.getErrorCode() == null ? "unspecified" : e.getErrorCode()), e);
            vRes = false;
        }

        return vRes;
    }

    /**
     * Encodes a set of performance counters into a string
     */
    private String encodePerformanceCounters(LogMonPerfCounter[] pCounters) {
        int vLength = (pCounters == null ? 0 : pCounters.length);

        // A null or empty array is rejected rather than sending an empty performance message.
        if (pCounters == null || vLength <= 0)
            throw new LogMonClientAPIException("pCounters was not specified");
        else {
            StringBuffer vMessage = new StringBuffer();
            for (int i = 0; i < vLength; i++) {
                LogMonPerfCounter vCounter = pCounters[i];

                if (i > 0)
                    vMessage.append(',');

                // Each counter becomes name="value{unit}{details}", joined by commas: counters cpu
                // 42 % load and mem 512 MB heap give cpu="42{%}{load}",mem="512{MB}{heap}". A null
                // element throws NullPointerException here.
                vMessage.append(vCounter.getCounterName()).append("=")
                        .append("\"")
                        .append(vCounter.getCounterValue()).append("{").append(vCounter.getCounterUnit()).append("}")
                        .append("{").append(vCounter.getCounterDetails()).append("}")
                        .append("\"");

            }
            return vMessage.toString();
        }
    }

    /**
     * This method performs all the setup needed for a CCI LogMon client
     * <P>
     * First an InitialContext is obtained, if necessary having its environment
     * loaded via a Hashtable, and then, previously registered factories are
     * looked up.<BR><BR>
     *
     * @return The ConnectionFactory for CCI purposes
     * @see javax.naming.InitialContext
     */
    private ConnectionFactory init(String pLogMonDatasource) throws LogMonClientAPIException {
        try {
            // The environment comes from getInitialContextEnvironment, so a subclass can point the
            // lookup at another JNDI tree without changing this method.
            javax.naming.InitialContext vInitialContext = new javax.naming.InitialContext(getInitialContextEnvironment());
            ConnectionFactory vConnectionFactory = (ConnectionFactory) vInitialContext.lookup(pLogMonDatasource);
            // A null lookup result is turned into the same exception type as a naming failure, so
            // callers only handle LogMonClientAPIException.
            if (vConnectionFactory == null)
                throw new LogMonClientAPIException("Retrieved a null value for the datasource [" + pLogMonDatasource + "]");
            return vConnectionFactory;
        } catch (javax.naming.NamingException e) {
            // The NamingException is kept as the cause.
            throw new LogMonClientAPIException(e.getMessage(), e);
        }
    }

    /**
     * This method is responsible for returning the environment associated with the InitialContext
     * <P>
     * By default this is just an empty hashtable, but it can be overridden by derivations, which
     * populate this Hashtable object with the necessary data for the JNDI lookup
     * (IE, JNDI-TREE IP, Port, etc).<BR><BR>
     *
     * @return A hashtable (possibly empty)
     * @see java.util.Hashtable
     */
    protected Hashtable getInitialContextEnvironment() {
        // A new table on each call, so a subclass can fill it without affecting other instances.
        return new Hashtable();
    }

    /**
     * Checks, caching the answer for INTERVAL_TIME, whether LogMon accepts this kind of message
     */
    private boolean canLog(LogMonOwner pLogMonOwner, char pLogKind) {
        // A fresh probe entry is built on every call and stored only when no equal entry exists,
        // so the list holds at most one entry per owner and kind.
        LogMonCheck vStoredLMC, vLMC = new LogMonCheck(pLogMonOwner, pLogKind);

        // indexOf is a linear scan that relies on LogMonCheck.equals.
        int vStoredLMCIndex = mCanLogList.indexOf(vLMC);
        if (vStoredLMCIndex == -1) {
            mCanLogList.add(vLMC);
            vStoredLMC = vLMC;
        } else
            vStoredLMC = (LogMonCheck) mCanLogList.get(vStoredLMCIndex);

        boolean vCanLog = vStoredLMC.isCanLog();

        long vNow = System.currentTimeMillis();
        // Strictly greater: 60000 ms after the last check the cached answer is still used; at
        // 60001 ms the server is asked again.
        if ((vNow - vStoredLMC.getLastCheckTime()) > INTERVAL_TIME) {
            try {
                vCanLog = checkLogMon(pLogMonOwner, String.valueOf(pLogKind));
                vStoredLMC.setCanLog(vCanLog);
                vStoredLMC.setLastCheckTime(vNow);
            } catch (Exception e) {
                System.out.println("canLog check failed, returning false: " + e.getMessage() + ", " + ExceptionHelper.getFullStackTrace(e));
                vCanLog = false;
            }
        }

        return vCanLog;
    }

    /**
     * Asks the server whether this kind of message may be logged
     */
    private boolean checkLogMon(LogMonOwner pLogMonOwner, String pLogKind) {
        // The answer is whatever sendMessage returns for the query message. With mAlertOnFail true
        // a communication failure arrives as an exception, which canLog catches.
        return sendMessage(new QueryServerLogMessage(pLogMonOwner.getSystemID(), pLogMonOwner.getNodeID(), pLogMonOwner.getClientID(), pLogKind));
    }
}
