package net.za.pwnconsulting.logmon.stubs;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.Reference;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.Record;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResourceAdapterMetaData;
import javax.resource.cci.ResourceWarning;
import javax.resource.cci.ResultSetInfo;

import net.za.pwnconsulting.logmon.rar.cci.LogMonInteractionSpec;
import net.za.pwnconsulting.logmon.rar.cci.data.client.AlertLogMessage;
import net.za.pwnconsulting.logmon.rar.cci.data.client.AuditLogMessage;
import net.za.pwnconsulting.logmon.rar.cci.data.client.LogMessage;
import net.za.pwnconsulting.logmon.rar.cci.data.client.QueryServerLogMessage;

/**
 * STAND-IN for the LogMon resource adapter deployed in a J2EE application server, which this
 * machine lacks; not the real adapter.
 * <P>
 * Its ConnectionFactory, Connection and Interaction carry only the members the CCI client calls;
 * the others throw NotSupportedException. An interaction answers each QueryServerLogMessage from
 * the kinds it accepts, and prints every field of each other record it receives.<BR><BR>
 * {@link #deploy(String, String)} binds it under a JNDI name, as a server does when it deploys the
 * adapter; the naming is simple-jndi's in-memory tree, set up by this module's jndi.properties.
 */
public class LogMonResourceAdapter implements ConnectionFactory {
    /**
     * The kind chars this adapter lets log, such as IWEDPAU
     */
    private String mKinds;

    /**
     * Construct a new LogMonResourceAdapter
     *
     * @param pKinds The kind chars it lets log, such as IWEDPAU
     */
    public LogMonResourceAdapter(String pKinds) {
        mKinds = pKinds;
    }

    /**
     * Deploys a new adapter: binds its connection factory under a JNDI name
     *
     * @param pJndiName The JNDI name, such as eis/LogMon
     * @param pKinds    The kind chars it lets log, such as IWEDPAU
     */
    public static void deploy(String pJndiName, String pKinds) throws NamingException {
        new InitialContext().rebind(pJndiName, new LogMonResourceAdapter(pKinds));
        System.out.println("LogMon resource adapter stand-in bound as " + pJndiName + ", accepting kinds " + pKinds);
    }

    /**
     * @return A new connection to the stand-in
     */
    public Connection getConnection() {
        return new LogMonConnection();
    }

    /**
     * Not supported by the stand-in
     */
    public Connection getConnection(ConnectionSpec pConnectionSpec) throws ResourceException {
        throw new NotSupportedException("getConnection(ConnectionSpec)");
    }

    /**
     * Not supported by the stand-in
     */
    public RecordFactory getRecordFactory() throws ResourceException {
        throw new NotSupportedException("getRecordFactory");
    }

    /**
     * Not supported by the stand-in
     */
    public ResourceAdapterMetaData getMetaData() throws ResourceException {
        throw new NotSupportedException("getMetaData");
    }

    /**
     * Not supported by the stand-in
     */
    public void setReference(Reference pReference) {
        throw new UnsupportedOperationException("setReference");
    }

    /**
     * Not supported by the stand-in
     */
    public Reference getReference() throws NamingException {
        throw new OperationNotSupportedException("getReference");
    }

    /**
     * A connection to the stand-in, which is at the same time its interaction
     */
    private class LogMonConnection implements Connection, Interaction {
        /**
         * @return This connection as an interaction
         */
        public Interaction createInteraction() {
            return this;
        }

        /**
         * @return This interaction's connection
         */
        public Connection getConnection() {
            return this;
        }

        /**
         * Nothing to release
         */
        public void close() {
        }

        /**
         * Answers a QueryServerLogMessage from the accepted kinds, and prints any other record
         *
         * @return whether the owner may log that kind, or true for a log record
         */
        public boolean execute(InteractionSpec pSpec, Record pInput, Record pOutput) {
            LogMessage vMessage = (LogMessage) pInput;
            StringBuffer vLine = new StringBuffer(((LogMonInteractionSpec) pSpec).getFunctionName()).append(' ')
                    .append(vMessage.getRecordName()).append(" record: system=[").append(vMessage.getSystemID())
                    .append("] node=[").append(vMessage.getNodeID()).append("] client=[").append(vMessage.getClientID()).append(']');
            if (vMessage instanceof QueryServerLogMessage) {
                boolean vCanLog = mKinds.indexOf(((QueryServerLogMessage) vMessage).getLogKind()) >= 0;
                System.out.println(vLine.append(" kind=[").append(((QueryServerLogMessage) vMessage).getLogKind()).append("] -> ").append(vCanLog));
                return vCanLog;
            }
            vLine.append(" message=[").append(vMessage.getMessage()).append("] details=[").append(vMessage.getDetails())
                    .append("] timestamp=[").append(vMessage.getTimestamp()).append(']');
            if (vMessage instanceof AlertLogMessage)
                vLine.append(" alertKind=[").append(((AlertLogMessage) vMessage).getAlertKind()).append(']');
            if (vMessage instanceof AuditLogMessage)
                vLine.append(" user=[").append(((AuditLogMessage) vMessage).getUser()).append(']');
            System.out.println(vLine);
            return true;
        }

        /**
         * Not supported by the stand-in
         */
        public Record execute(InteractionSpec pSpec, Record pInput) throws ResourceException {
            throw new NotSupportedException("execute(InteractionSpec, Record)");
        }

        /**
         * Not supported by the stand-in
         */
        public LocalTransaction getLocalTransaction() throws ResourceException {
            throw new NotSupportedException("getLocalTransaction");
        }

        /**
         * Not supported by the stand-in
         */
        public ConnectionMetaData getMetaData() throws ResourceException {
            throw new NotSupportedException("getMetaData");
        }

        /**
         * Not supported by the stand-in
         */
        public ResultSetInfo getResultSetInfo() throws ResourceException {
            throw new NotSupportedException("getResultSetInfo");
        }

        /**
         * Not supported by the stand-in
         */
        public ResourceWarning getWarnings() throws ResourceException {
            throw new NotSupportedException("getWarnings");
        }

        /**
         * Not supported by the stand-in
         */
        public void clearWarnings() throws ResourceException {
            throw new NotSupportedException("clearWarnings");
        }
    }
}
