package net.za.pwnconsulting.logmon.clientapi.udp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

import net.za.pwnconsulting.javaconfig.exceptions.ExceptionHelper;
import net.za.pwnconsulting.javaconfig.utils.StringUtils;
import net.za.pwnconsulting.javaconfig.utils.Utils;
import net.za.pwnconsulting.logmon.clientapi.LogMonClientAPI;
import net.za.pwnconsulting.logmon.clientapi.LogMonClientAPIException;
import net.za.pwnconsulting.logmon.clientapi.LogMonOwner;
import net.za.pwnconsulting.logmon.clientapi.LogMonPerfCounter;
import net.za.pwnconsulting.logmon.clientapi.cci.CCILogMonClientAPI;

/**
 * Represents a UDP component that can be called from a client.
 * <P>
 * <p>
 * This class contains a set of utility methods for logging to LogMon.
 * The UDP Client on the specified server is used for delivering the messages.<BR><BR>
 * @see net.za.pwnconsulting.logmon.clientapi.LogMonClientAPIException
 */

public class UDPLogMonClientAPI implements LogMonClientAPI {
    /**
     * The separator used for creating packets
     */
    private static final String SEPARATOR = ",";

    /**
     * How long do we cache our 'can_log' entries for
     */
    private static final long INTERVAL_TIME = 60000L;

    /**
     * Used to create random cookie tokens to use PIN when checking for loggability
     */
    private static final Random RANDOM = new SecureRandom();

    /**
     * Stores a list of all known logging capabilities
     */
    private List mCanLogList;

    /**
     * the SimpleDateFormat object to use when encoding the ts
     */
    private static final SimpleDateFormat mSDF = new SimpleDateFormat("yyyyMMddHHmmssSSS");

    /**
     * Name of the command when checking loggability
     */
    private static final String LOGMON_COMMAND_CHECK_LOGGABILITY = "CHECK LOGGABILITY";

    /**
     * Name of the positive return value when checking loggability
     */
    private static final String LOGMON_RESPONSE_CHECK_LOGGABILITY = "TRUE";

    /**
     * How long to wait for a check loggability response
     */
    private static final int WAIT_TIME = 3000;

    /**
     * The maximum length of a receiving buffer (logging)
     */
    private static final int MAX_RECEIVE_BUFFER_LEN = 2048;

    /**
     * The UDP socket being used for transport
     */
    private DatagramSocket mSocket = null;

    /**
     * The server IP being used
     */
    private String mServerIP;

    /**
     * Our local copy of the server IP via the serverip param
     */
    private java.net.InetAddress mServer;

    /**
     * Our local copy of the port as set via the port param
     */
    private int mPort;

    /**
     * Construct a new UDPLogMonClientAPI
     * <p>
     * The server IP and port for a listening LogMon Listening must be specified in order to be able
     * connect.<BR><BR>
     *
     * @param pServerIP The server IP
     * @param pPort     The port to use to connect to the LogMon Server
     */
    public UDPLogMonClientAPI(String pServerIP, int pPort) {
        mCanLogList = new ArrayList();
        mServerIP = pServerIP;
        mPort = pPort;

        try {
            // The host is resolved once here and every packet goes to that address; an unknown
            // host fails construction.
            mServer = java.net.InetAddress.getByName(mServerIP);
        } catch (java.net.UnknownHostException e) {
            throw new LogMonClientAPIException("Could not lookup server: " + e.getMessage(), e);
        }
    }

    /**
     * Writes an informational message to the UDP Server
     *
     * @param pLogMonOwner The owner of the log message
     * @param pMessage     The short description of the log entry
     * @param pDetails     The details of the message
     * @see net.za.pwnconsulting.logmon.rar.cci.data.client.InfoLogMessage
     */
    public void logInfo(LogMonOwner pLogMonOwner, String pMessage, String pDetails) {
        // The kind chars I, W, E, D, P, A and U are the same ones the CCI client checks and sends.
        if (canLog(pLogMonOwner, 'I'))
            sendPacket(encodeMessage(pLogMonOwner.getSystemID(), pLogMonOwner.getNodeID(), pLogMonOwner.getClientID(), 'I', pMessage, pDetails));
    }

    /**
     * Writes a warning message to the UDP Server
     *
     * @param pLogMonOwner The owner of the log message
     * @param pMessage     The short description of the log entry
     * @param pDetails     The details of the message
     * @see net.za.pwnconsulting.logmon.rar.cci.data.client.WarningLogMessage
     */
    public void logWarning(LogMonOwner pLogMonOwner, String pMessage, String pDetails) {
        if (canLog(pLogMonOwner, 'W'))
            sendPacket(encodeMessage(pLogMonOwner.getSystemID(), pLogMonOwner.getNodeID(), pLogMonOwner.getClientID(), 'W', pMessage, pDetails));
    }

    /**
     * Writes an error message to the UDP Server
     *
     * @param pLogMonOwner The owner of the log message
     * @param pMessage     The short description of the log entry
     * @param pDetails     The details of the message
     * @see net.za.pwnconsulting.logmon.rar.cci.data.client.ErrorLogMessage
     */
    public void logError(LogMonOwner pLogMonOwner, String pMessage, String pDetails) {
        if (canLog(pLogMonOwner, 'E'))
            sendPacket(encodeMessage(pLogMonOwner.getSystemID(), pLogMonOwner.getNodeID(), pLogMonOwner.getClientID(), 'E', pMessage, pDetails));
    }

    /**
     * Writes an debug message to the UDP Server
     *
     * @param pLogMonOwner The owner of the log message
     * @param pMessage     The short description of the log entry
     * @param pDetails     The details of the message
     * @see net.za.pwnconsulting.logmon.rar.cci.data.client.DebugLogMessage
     */
    public void logDebug(LogMonOwner pLogMonOwner, String pMessage, String pDetails) {
        if (canLog(pLogMonOwner, 'D'))
            sendPacket(encodeMessage(pLogMonOwner.getSystemID(), pLogMonOwner.getNodeID(), pLogMonOwner.getClientID(), 'D', pMessage, pDetails));
    }

    /**
     * Writes an performance message to the UDP Server
     *
     * @param pLogMonOwner The owner of the log message
     * @param pCounters    The performance counters to send to the server
     * @see net.za.pwnconsulting.logmon.rar.cci.data.client.PerformanceLogMessage
     */
    public void logPerformance(LogMonOwner pLogMonOwner, LogMonPerfCounter[] pCounters) {
        // Counters are only encoded once kind 'P' may be logged, so a null or empty array throws
        // only then.
        if (canLog(pLogMonOwner, 'P'))
            sendPacket(encodeMessage(pLogMonOwner.getSystemID(), pLogMonOwner.getNodeID(), pLogMonOwner.getClientID(), 'P', pCounters));
    }

    /**
     * Writes an alert message to the UDP server
     *
     * @param pLogMonOwner The owner of the log message
     * @param pMessage     The short description of the log entry
     * @param pDetails     The details of the message
     * @param pAlertKind   The kind of message id received from the queryserver
     * @see net.za.pwnconsulting.logmon.rar.cci.data.client.AlertLogMessage
     */
    public void logAlert(LogMonOwner pLogMonOwner, String pMessage, String pDetails, int pAlertKind) {
        if (canLog(pLogMonOwner, 'A'))
            sendPacket(encodeMessage(pLogMonOwner.getSystemID(), pLogMonOwner.getNodeID(), pLogMonOwner.getClientID(), 'A', pMessage, pDetails, pAlertKind));
    }

    /**
     * Writes an audit message to the UDP server
     *
     * @param pLogMonOwner The owner of the log message
     * @param pMessage     The short description of the log entry
     * @param pDetails     The details of the message
     * @param pUser        The user who performed the modification, or audit event
     * @see net.za.pwnconsulting.logmon.rar.cci.data.client.AuditLogMessage
     */
    public void logAudit(LogMonOwner pLogMonOwner, String pMessage, String pDetails, String pUser) {
        if (canLog(pLogMonOwner, 'U'))
            sendPacket(encodeMessage(pLogMonOwner.getSystemID(), pLogMonOwner.getNodeID(), pLogMonOwner.getClientID(), 'U', pMessage, pDetails, pUser));
    }

    /**
     * Creates a new socket, and performs a send
     *
     * @param pMessage The message to send over the wire (must be hex encoded already)
     */
    private synchronized void sendPacket(String pMessage) throws LogMonClientAPIException {
        try {
            // String.getBytes uses the platform default charset.
            byte[] vBuffer = pMessage.getBytes();
            DatagramPacket vPacket = new DatagramPacket(vBuffer, vBuffer.length, mServer, mPort);

            try {
                // A new socket is opened for each send and kept in mSocket; checkLogMon relies on
                // this to wait for the reply on the same local port the query left from. The
                // previous one is closed first, and sends and checks take turns on this client.
                if (mSocket != null)
                    mSocket.close();
                mSocket = new DatagramSocket();
            } catch (java.net.SocketException e) {
                throw new LogMonClientAPIException("Failed creating a UDP datagram socket: " + e.getMessage(), e);
            }

            mSocket.send(vPacket);
        } catch (java.io.IOException e) {
            // Send failures reach callers as LogMonClientAPIException with the IOException as
            // cause.
            throw new LogMonClientAPIException("Could not lookup server: " + e.getMessage(), e);
        }
    }

    /**
     * Hex encodes and separates with commas
     *
     * @param pSystemID SystemID to encode
     * @param pNodeID   NodeID to encode
     * @param pClientID ClientID to encode
     * @param pKind     Kind to encode
     * @param pMessage  Message to encode
     * @param pDetails  Details to encode
     * @return Hex encoded string, commas between
     */
    private String encodeMessage(String pSystemID, String pNodeID, String pClientID, char pKind, String pMessage, String pDetails) {
        // The timestamp is taken when the packet is encoded. It is 17 digits: 4 for the year, 2
        // each for month, day, hour, minute and second, then 3 for milliseconds.
        // mSDF is shared by every client and SimpleDateFormat is not thread safe.
        String vTimestamp;
        synchronized (mSDF) {
            vTimestamp = mSDF.format(new java.sql.Timestamp(new java.util.Date().getTime()));
        }

        // Seven fields in fixed order: system, node, client, kind, message, details, timestamp.
        // Each is passed through makeProperString and hex encoded separately, then they are joined
        // with commas. Alert and audit packets append an eighth field.
        return new StringBuffer()
                .append(StringUtils.hexEncodeAsString(Utils.makeProperString(pSystemID))).append(SEPARATOR)
                .append(StringUtils.hexEncodeAsString(Utils.makeProperString(pNodeID))).append(SEPARATOR)
                .append(StringUtils.hexEncodeAsString(Utils.makeProperString(pClientID))).append(SEPARATOR)
                .append(StringUtils.hexEncodeAsString(Utils.makeProperString(String.valueOf(pKind)))).append(SEPARATOR)
                .append(StringUtils.hexEncodeAsString(Utils.makeProperString(pMessage))).append(SEPARATOR)
                .append(StringUtils.hexEncodeAsString(Utils.makeProperString(pDetails))).append(SEPARATOR)
                .append(StringUtils.hexEncodeAsString(Utils.makeProperString(vTimestamp)))
                .toString();
    }

    /**
     * Encodes the performance counters as the message of a performance packet
     */
    private String encodeMessage(String pSystemID, String pNodeID, String pClientID, char pKind, LogMonPerfCounter[] pCounters) {
        // A null or empty array is rejected rather than sending an empty performance packet.
        if (pCounters == null || pCounters.length <= 0)
            throw new LogMonClientAPIException("pCounters was not specified");
        else {
            StringBuffer vMessage = new StringBuffer();
            for (int i = 0; i < pCounters.length; i++) {
                LogMonPerfCounter vCounter = pCounters[i];

                if (i > 0)
                    vMessage.append(',');

                // Same counter format as the CCI client: cpu 42 % load gives cpu="42{%}{load}".
                vMessage.append(vCounter.getCounterName()).append("=")
                        .append("\"")
                        .append(vCounter.getCounterValue()).append("{").append(vCounter.getCounterUnit()).append("}")
                        .append("{").append(vCounter.getCounterDetails()).append("}")
                        .append("\"");

            }

            // The counter string becomes the message field with empty details, then goes through
            // the seven-field encoding.
            return encodeMessage(pSystemID, pNodeID, pClientID, pKind, vMessage.toString(), "");
        }
    }

    /**
     * Insert an alert message id (received from queryserver) into the alert message
     *
     * @param pSystemID SystemID to encode
     * @param pNodeID   NodeID to encode
     * @param pClientID ClientID to encode
     * @param pKind     Kind to encode
     * @param pMessage  Message to encode
     * @param pDetails  Details to encode
     * @param pAlertKind The kind of message id received from the queryserver (to be hex encoded)
     */
    private String encodeMessage(String pSystemID, String pNodeID, String pClientID, char pKind, String pMessage, String pDetails, int pAlertKind) {
        // The alert kind is appended as its decimal string, hex encoded, as the eighth field.
        String vEncodedString = encodeMessage(pSystemID, pNodeID, pClientID, pKind, pMessage, pDetails);

        return new StringBuffer(vEncodedString).append(SEPARATOR)
                .append(StringUtils.hexEncodeAsString(Utils.makeProperString(Integer.toString(pAlertKind))))
                .toString();
    }

    /**
     * Insert a user into the audit message
     *
     * @param pSystemID SystemID to encode
     * @param pNodeID   NodeID to encode
     * @param pClientID ClientID to encode
     * @param pKind     Kind to encode
     * @param pMessage  Message to encode
     * @param pDetails  Details to encode
     * @param pUser     The user responsible for performing the modification/creation/etc
     */
    private String encodeMessage(String pSystemID, String pNodeID, String pClientID, char pKind, String pMessage, String pDetails, String pUser) {
        // The user is appended, hex encoded, as the eighth field.
        String vEncodedString = encodeMessage(pSystemID, pNodeID, pClientID, pKind, pMessage, pDetails);

        return new StringBuffer(vEncodedString).append(SEPARATOR)
                .append(StringUtils.hexEncodeAsString(Utils.makeProperString(pUser)))
                .toString();
    }

    /**
     * Checks, caching the answer for INTERVAL_TIME, whether LogMon accepts this kind of message
     *
     * @param pLogMonOwner The owner of the system
     * @param pLogKind     The kind of log message
     * @return whether or not this kind of message may be logged
     */
    private synchronized boolean canLog(LogMonOwner pLogMonOwner, char pLogKind) {
        // Same caching scheme as the CCI client, using its LogMonCheck entries.
        CCILogMonClientAPI.LogMonCheck vStoredLMC, vLMC = new CCILogMonClientAPI.LogMonCheck(pLogMonOwner, pLogKind);

        int vStoredLMCIndex = mCanLogList.indexOf(vLMC);
        if (vStoredLMCIndex == -1) {
            mCanLogList.add(vLMC);
            vStoredLMC = vLMC;
        } else
            vStoredLMC = (CCILogMonClientAPI.LogMonCheck) mCanLogList.get(vStoredLMCIndex);

        boolean vCanLog = vStoredLMC.isCanLog();

        long vNow = System.currentTimeMillis();
        // Exceptions from checkLogMon are not caught here: a LogMonClientAPIException leaves the
        // log method, and the entry keeps its old time, so the next call asks again.
        if ((vNow - vStoredLMC.getLastCheckTime()) > INTERVAL_TIME) {
            vCanLog = checkLogMon(pLogMonOwner, String.valueOf(pLogKind));
            vStoredLMC.setCanLog(vCanLog);
            vStoredLMC.setLastCheckTime(vNow);
        }

        return vCanLog;
    }

    /**
     * Checks with LogMon if the ability to Log is possible
     *
     * @param pLogMonOwner System, node, and client
     * @param pLogKind     The kind of see if able to log
     * @return TRUE, or false if it is possible to log
     */
    private boolean checkLogMon(LogMonOwner pLogMonOwner, String pLogKind) {
        try {
            String vCookie = generateToken();

            // The criteria are plain text "system,node,client,kind", and the whole command is hex
            // encoded as one string, unlike log packets where each field is encoded on its own.
            // Example before encoding: CHECK LOGGABILITY=S1,N1,C1,I{token}.
            StringBuffer vLogCriteria = new StringBuffer(pLogMonOwner.getSystemID()).append(SEPARATOR).append(pLogMonOwner.getNodeID()).append(SEPARATOR).append(pLogMonOwner.getClientID()).append(SEPARATOR).append(pLogKind);
            StringBuffer vCommandString = new StringBuffer(LOGMON_COMMAND_CHECK_LOGGABILITY).append("=").append(vLogCriteria).append("{").append(vCookie).append("}");

            // sendPacket replaces mSocket, so the receive below uses the socket that sent this
            // query.
            sendPacket(StringUtils.hexEncodeAsString(vCommandString));

            byte[] vBuffer = new byte[MAX_RECEIVE_BUFFER_LEN];
            DatagramPacket vPacket = new DatagramPacket(vBuffer, vBuffer.length);

            // Waits at most 3000 ms. A timeout raises SocketTimeoutException, which is an
            // IOException, so the check returns false and that false is cached for INTERVAL_TIME.
            mSocket.setSoTimeout(WAIT_TIME);
            mSocket.receive(vPacket);

            String vDecodedResponse = Utils.makeProperString(new String(StringUtils.hexDecodeAsBytes(Utils.makeProperString(new String(vBuffer)))));

            // The reply is expected as result{cookie}. Splitting "TRUE{K3F}" on '{' gives "TRUE"
            // and "K3F}", and the last character of the second token is dropped to get the cookie.
            StringTokenizer vST = new StringTokenizer(vDecodedResponse, "{");

            if (!vST.hasMoreTokens())
                throw new LogMonClientAPIException("Invalid response received from UDP check for loggability {err1}: [" + vDecodedResponse + "]");

            String vResult = Utils.makeProperString(vST.nextToken());

            if (!vST.hasMoreTokens())
                throw new LogMonClientAPIException("Invalid response received from UDP check for loggability {err2}: [" + vDecodedResponse + "]");

            String vCookieResponse = Utils.makeProperString(vST.nextToken());
            if (vCookieResponse.length() > 0)
                vCookieResponse = vCookieResponse.substring(0, vCookieResponse.length() - 1);

            // A reply that carries another cookie, such as one meant for an earlier query, is
            // rejected instead of being read as the result.
            if (!vCookieResponse.equals(vCookie))
                throw new LogMonClientAPIException("Invalid response received from UDP check for loggability {err3}: [" + vDecodedResponse + "," + vCookieResponse + "," + vCookie + "]");

            // Only the exact text TRUE allows logging; any other result means false.
            return (vResult.equals(LOGMON_RESPONSE_CHECK_LOGGABILITY));
        } catch (java.io.IOException e) {
            System.out.println("checkLogmon returned error: " + ExceptionHelper.getFullStackTrace(e));
            return false;
        }
    }

    /**
     * Generates the token to use as a cookie when check loggability
     *
     * @return The token to send over, to make sure the response matches the request
     */
    private String generateToken() {
        // 128 random bits written in base 32 give at most 26 digits, uppercased to 0-9 and A-V.
        // The value is never negative, and the token contains no '{' or '}', so it cannot break
        // the reply parsing.
        return new java.math.BigInteger(128, RANDOM).toString(32).toUpperCase();
    }
}
