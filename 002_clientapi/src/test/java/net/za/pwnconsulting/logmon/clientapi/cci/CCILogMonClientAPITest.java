/*
 * Exercises the CCI client against Mockito mocks of the connector interfaces, with a mocked
 * ConnectionFactory bound in JNDI handing out one mocked Connection whose Interaction answers
 * execute calls for the Data function. Query records are answered from mAccepted and their kinds
 * kept in mQueries; every other record is kept in mRecords; and the two failure fields let a test
 * make either kind of execute throw. The tests then check the record built for each log kind, the
 * caching of the per-owner, per-kind check, and how a failing check or send is handled.
 */
package net.za.pwnconsulting.logmon.clientapi.cci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.List;

import javax.naming.InitialContext;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.Interaction;
import javax.resource.cci.Record;

import net.za.pwnconsulting.logmon.clientapi.LogMonClientAPIException;
import net.za.pwnconsulting.logmon.clientapi.LogMonOwner;
import net.za.pwnconsulting.logmon.clientapi.LogMonPerfCounter;
import net.za.pwnconsulting.logmon.rar.cci.LogMonInteractionSpec;
import net.za.pwnconsulting.logmon.rar.cci.data.client.AlertLogMessage;
import net.za.pwnconsulting.logmon.rar.cci.data.client.AuditLogMessage;
import net.za.pwnconsulting.logmon.rar.cci.data.client.LogMessage;
import net.za.pwnconsulting.logmon.rar.cci.data.client.QueryServerLogMessage;

import org.junit.Before;
import org.junit.Test;

/**
 * The CCI client, with mocked connector interfaces bound in JNDI as eis/LogMon.
 */
public class CCILogMonClientAPITest {
    private static final LogMonOwner OWNER = new LogMonOwner("S1", "N1", "C1");

    /**
     * One connection and one interaction are shared by every getConnection call, so verify counts
     * closes across all the calls of a test.
     */
    private Connection mConnection = mock(Connection.class);
    private Interaction mInteraction = mock(Interaction.class);
    /** Kinds asked by each QueryServerLogMessage */
    private List mQueries = new ArrayList();
    /** The other records executed */
    private List mRecords = new ArrayList();
    /** Kinds the adapter lets log */
    private String mAccepted = "IWEDPAU";
    /** When set, thrown by a query, or by a log record */
    private ResourceException mQueryFailure, mSendFailure;

    @Before
    public void deploy() throws Exception {
        // The factory is built fresh before each test, so the JNDI binding always points at this
        // test's mocks and fields.
        ConnectionFactory vFactory = mock(ConnectionFactory.class);
        when(vFactory.getConnection()).thenReturn(mConnection);
        when(mConnection.createInteraction()).thenReturn(mInteraction);
        // Matches only a three-argument execute whose spec names the Data function and whose
        // output record is null; any other call gets Mockito's default answer, null. A query
        // checks mQueryFailure before it records its kind, so a failed query leaves mQueries
        // unchanged, and it answers Boolean.TRUE only when its kind char appears in mAccepted.
        when(mInteraction.execute(argThat(pSpec -> "Data".equals(((LogMonInteractionSpec) pSpec).getFunctionName())), any(Record.class), isNull())).thenAnswer(pCall -> {
            Object vRecord = pCall.getArgument(1);
            if (vRecord instanceof QueryServerLogMessage) {
                if (mQueryFailure != null)
                    throw mQueryFailure;
                String vKind = ((QueryServerLogMessage) vRecord).getLogKind();
                mQueries.add(vKind);
                return Boolean.valueOf(mAccepted.indexOf(vKind) >= 0);
            }
            if (mSendFailure != null)
                throw mSendFailure;
            mRecords.add(vRecord);
            return Boolean.TRUE;
        });
        // rebind replaces whatever an earlier test bound under the same name, so the client always
        // looks up this test's factory.
        new InitialContext().rebind("eis/LogMon", vFactory);
    }

    private LogMessage onlyRecord(String pName) {
        assertEquals(1, mRecords.size());
        return record(0, pName);
    }

    /**
     * Checks the record's kind name, its owner IDs joined as S1/N1/C1 and a non-null timestamp,
     * then returns it for the caller's own checks.
     */
    private LogMessage record(int pIndex, String pName) {
        LogMessage vRecord = (LogMessage) mRecords.get(pIndex);
        assertEquals(pName, vRecord.getRecordName());
        assertEquals("S1/N1/C1", vRecord.getSystemID() + "/" + vRecord.getNodeID() + "/" + vRecord.getClientID());
        assertNotNull(vRecord.getTimestamp());
        return vRecord;
    }

    /** An unbound JNDI name fails construction */
    @Test(expected = LogMonClientAPIException.class)
    public void unboundNameFailsConstruction() {
        new CCILogMonClientAPI("eis/NoSuchAdapter", true);
    }

    /** Info, warning, error and debug records, with the interaction and connection closed after each execute */
    @Test
    public void plainKindsExecuteTheirRecords() throws Exception {
        CCILogMonClientAPI vClient = new CCILogMonClientAPI("eis/LogMon", true);
        vClient.logInfo(OWNER, "started", "v1");
        vClient.logWarning(OWNER, "slow", "2 s");
        vClient.logError(OWNER, "failed", "disk");
        vClient.logDebug(OWNER, "state", "x=1");
        String[][] vExpected = {{"Info", "started", "v1"}, {"Warning", "slow", "2 s"}, {"Error", "failed", "disk"}, {"Debug", "state", "x=1"}};
        assertEquals(4, mRecords.size());
        for (int i = 0; i < vExpected.length; i++) {
            LogMessage vRecord = record(i, vExpected[i][0]);
            assertEquals(vExpected[i][1] + "/" + vExpected[i][2], vRecord.getMessage() + "/" + vRecord.getDetails());
        }
        // Eight closes for four log calls: each call executes a query and then its record, and the
        // test requires both the interaction and the connection to be closed after every execute.
        verify(mInteraction, times(8)).close();
        verify(mConnection, times(8)).close();
    }

    /** The performance counters travel as the message */
    @Test
    public void performanceCountersBecomeTheMessage() {
        new CCILogMonClientAPI("eis/LogMon", true).logPerformance(OWNER, new LogMonPerfCounter[]{new LogMonPerfCounter("cpu", "42", "%", "load"), new LogMonPerfCounter("mem", "512", "MB", "heap")});
        LogMessage vRecord = onlyRecord("Performance");
        // Each counter becomes name="value{unit}{details}", counters are joined by commas, and the
        // record's details are empty.
        assertEquals("cpu=\"42{%}{load}\",mem=\"512{MB}{heap}\"", vRecord.getMessage());
        assertEquals("", vRecord.getDetails());
    }

    /** The alert record carries the alert kind */
    @Test
    public void alertCarriesItsKind() {
        new CCILogMonClientAPI("eis/LogMon", true).logAlert(OWNER, "down", "db", 7);
        assertEquals(7, ((AlertLogMessage) onlyRecord("Alert")).getAlertKind());
    }

    /** The audit record carries the user */
    @Test
    public void auditCarriesTheUser() {
        new CCILogMonClientAPI("eis/LogMon", true).logAudit(OWNER, "changed", "limit", "alice");
        assertEquals("alice", ((AuditLogMessage) onlyRecord("Audit")).getUser());
    }

    /** The check is asked once per owner and kind, and a refused kind sends nothing */
    @Test
    public void checkIsCachedAndRefusesKinds() {
        mAccepted = "I";
        CCILogMonClientAPI vClient = new CCILogMonClientAPI("eis/LogMon", true);
        vClient.logInfo(OWNER, "one", "");
        vClient.logInfo(new LogMonOwner("S1", "N1", "C1"), "two", "");
        vClient.logWarning(OWNER, "refused", "");
        vClient.logWarning(OWNER, "refused", "");
        assertEquals("[I, W]", mQueries.toString());
        assertEquals(2, mRecords.size());
    }

    /** A failing check counts as false, and is asked again on the next call */
    @Test
    public void failingCheckIsAskedAgain() {
        mQueryFailure = new ResourceException("down");
        CCILogMonClientAPI vClient = new CCILogMonClientAPI("eis/LogMon", true);
        vClient.logInfo(OWNER, "lost", "");
        mQueryFailure = null;
        vClient.logInfo(OWNER, "sent", "");
        assertEquals("[I]", mQueries.toString());
        assertEquals("sent", onlyRecord("Info").getMessage());
    }

    /** A failing send throws with alertOnFail, and is swallowed without it */
    @Test
    public void failingSendFollowsAlertOnFail() {
        mSendFailure = new ResourceException("down");
        // With false as the second argument the send failure is swallowed; with true it is thrown
        // wrapped, with the ResourceException as its cause.
        new CCILogMonClientAPI("eis/LogMon", false).logInfo(OWNER, "x", "");
        try {
            new CCILogMonClientAPI("eis/LogMon", true).logInfo(OWNER, "x", "");
            fail("a failing send was swallowed with alertOnFail");
        } catch (LogMonClientAPIException e) {
            assertTrue(e.getCause() instanceof ResourceException);
        }
    }
}
