/*
 * Runs the UDP client against a DatagramSocket on a free loopback port, served by a daemon thread.
 * Each datagram the server receives is either a log packet, a comma-separated list of separately
 * hex-encoded fields queued in mPackets, or a hex-encoded CHECK LOGGABILITY command recorded in
 * mChecks and answered as mReply directs. Tests log through the client, then read the queued
 * packets back to check the field layout, the per-owner, per-kind check cache, refused kinds, bad
 * or missing replies, descriptor use and concurrent first logs.
 */
package net.za.pwnconsulting.logmon.clientapi.udp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.management.ManagementFactory;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.za.pwnconsulting.javaconfig.utils.StringUtils;
import net.za.pwnconsulting.logmon.clientapi.LogMonClientAPIException;
import net.za.pwnconsulting.logmon.clientapi.LogMonOwner;
import net.za.pwnconsulting.logmon.clientapi.LogMonPerfCounter;

import com.sun.management.UnixOperatingSystemMXBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The UDP client against a server side played by a DatagramSocket on 127.0.0.1.
 */
public class UDPLogMonClientAPITest {
    private static final LogMonOwner OWNER = new LogMonOwner("S1", "N1", "C1");

    private DatagramSocket mServer;
    private UDPLogMonClientAPI mClient;
    /** Decoded CHECK LOGGABILITY commands, in order */
    private List mChecks = Collections.synchronizedList(new ArrayList());
    /** Decoded fields (String[]) of each log packet */
    private LinkedBlockingQueue mPackets = new LinkedBlockingQueue();
    /** Kinds the server lets log */
    private volatile String mAccepted = "IWEDPAU";
    /** null: answer TRUE/FALSE with the cookie; "": no answer; else this exact reply */
    private volatile String mReply;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port, which is then handed to the client.
        mServer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread vThread = new Thread() {
            public void run() {
                serve();
            }
        };
        // A daemon thread cannot keep the JVM alive while it is blocked in receive; the loop
        // itself ends when stopServer closes the socket.
        vThread.setDaemon(true);
        vThread.start();
        mClient = new UDPLogMonClientAPI("127.0.0.1", mServer.getLocalPort());
    }

    @After
    public void stopServer() {
        mServer.close();
    }

    private void serve() {
        try {
            while (true) {
                // A fresh 2048-byte buffer for each datagram; a longer datagram is cut to this
                // size.
                DatagramPacket vPacket = new DatagramPacket(new byte[2048], 2048);
                mServer.receive(vPacket);
                String vText = new String(vPacket.getData(), 0, vPacket.getLength());
                // A comma marks a log packet: hex digits never include one, while a check arrives
                // as a single hex string.
                if (vText.indexOf(',') >= 0) {
                    // The -1 limit keeps trailing empty fields, such as empty details, so a
                    // seven-field packet always yields seven entries.
                    String[] vFields = vText.split(",", -1);
                    for (int i = 0; i < vFields.length; i++)
                        vFields[i] = decode(vFields[i]);
                    mPackets.add(vFields);
                    continue;
                }
                String vCheck = decode(vText), vReply = mReply;
                mChecks.add(vCheck);
                int vBrace = vCheck.indexOf('{');
                if (vReply == null)
                    vReply = (mAccepted.indexOf(vCheck.charAt(vBrace - 1)) >= 0 ? "TRUE" : "FALSE") + vCheck.substring(vBrace);
                if (vReply.length() > 0) {
                    // Replies are hex encoded like the requests and go back to the address the
                    // check came from.
                    byte[] vBytes = StringUtils.hexEncodeAsString(vReply).getBytes();
                    mServer.send(new DatagramPacket(vBytes, vBytes.length, vPacket.getSocketAddress()));
                }
            }
        } catch (java.io.IOException e) {
            // closed by stopServer
        }
    }

    private static String decode(String pHex) {
        return new String(StringUtils.hexDecodeAsBytes(pHex));
    }

    private String[] nextPacket() throws InterruptedException {
        // Waits up to 2 s and returns null on timeout, which makes the caller's indexing fail the
        // test.
        return (String[]) mPackets.poll(2, TimeUnit.SECONDS);
    }

    private void assertOwnerKindAndTimestamp(String[] pFields, String pKind) {
        assertArrayEquals(new String[]{"S1", "N1", "C1", pKind}, new String[]{pFields[0], pFields[1], pFields[2], pFields[3]});
        // Field 6 must be exactly 17 digits; the assertion message shows the value that was sent.
        assertTrue(pFields[6], pFields[6].matches("\\d{17}"));
    }

    /** An unknown host fails construction */
    @Test(expected = LogMonClientAPIException.class)
    public void unknownHostFailsConstruction() {
        new UDPLogMonClientAPI("no-such-host.invalid", 1);
    }

    /** Info, warning, error and debug packets carry seven fields */
    @Test
    public void plainKindsSendSevenFields() throws Exception {
        mClient.logInfo(OWNER, "started", "v1");
        mClient.logWarning(OWNER, "slow", "2 s");
        mClient.logError(OWNER, "failed", "disk");
        // The message is expected to arrive trimmed, and the null details as an empty field.
        mClient.logDebug(OWNER, " padded ", null);
        String[][] vExpected = {{"I", "started", "v1"}, {"W", "slow", "2 s"}, {"E", "failed", "disk"}, {"D", "padded", ""}};
        for (int i = 0; i < vExpected.length; i++) {
            String[] vFields = nextPacket();
            assertEquals(7, vFields.length);
            assertOwnerKindAndTimestamp(vFields, vExpected[i][0]);
            assertEquals(vExpected[i][1], vFields[4]);
            assertEquals(vExpected[i][2], vFields[5]);
        }
    }

    /** The performance counters travel as the message */
    @Test
    public void performanceCountersBecomeTheMessage() throws Exception {
        mClient.logPerformance(OWNER, new LogMonPerfCounter[]{new LogMonPerfCounter("cpu", "42", "%", "load"), new LogMonPerfCounter("mem", "512", "MB", "heap")});
        String[] vFields = nextPacket();
        assertOwnerKindAndTimestamp(vFields, "P");
        assertEquals("cpu=\"42{%}{load}\",mem=\"512{MB}{heap}\"", vFields[4]);
        assertEquals("", vFields[5]);
    }

    /** A null or empty counter array throws */
    @Test
    public void nullOrEmptyCountersThrow() {
        LogMonPerfCounter[][] vBad = {null, new LogMonPerfCounter[0]};
        for (int i = 0; i < vBad.length; i++) {
            try {
                mClient.logPerformance(OWNER, vBad[i]);
                fail("accepted counters " + i);
            } catch (LogMonClientAPIException e) {
                // expected
            }
        }
    }

    /** The alert packet carries the alert kind as an eighth field */
    @Test
    public void alertCarriesItsKind() throws Exception {
        mClient.logAlert(OWNER, "down", "db", 7);
        String[] vFields = nextPacket();
        assertOwnerKindAndTimestamp(vFields, "A");
        assertEquals("7", vFields[7]);
    }

    /** The audit packet carries the user as an eighth field */
    @Test
    public void auditCarriesTheUser() throws Exception {
        mClient.logAudit(OWNER, "changed", "limit", "alice");
        String[] vFields = nextPacket();
        assertOwnerKindAndTimestamp(vFields, "U");
        assertEquals("alice", vFields[7]);
    }

    /** The check's form, and the answer cached per owner and kind */
    @Test
    public void checkIsAskedOncePerOwnerAndKind() throws Exception {
        mClient.logInfo(OWNER, "one", "");
        // An equal owner reuses the cached answer, while a different client ID asks again: two
        // checks for three calls.
        mClient.logInfo(new LogMonOwner("S1", "N1", "C1"), "two", "");
        mClient.logInfo(new LogMonOwner("S1", "N1", "C2"), "three", "");
        assertEquals(2, mChecks.size());
        // The check names the owner and kind, followed by a brace-wrapped cookie of digits and the
        // letters A to V.
        assertTrue((String) mChecks.get(0), ((String) mChecks.get(0)).matches("CHECK LOGGABILITY=S1,N1,C1,I\\{[0-9A-V]+\\}"));
        assertEquals("one", nextPacket()[4]);
        assertEquals("two", nextPacket()[4]);
        assertEquals("three", nextPacket()[4]);
    }

    /** A refused kind never arrives */
    @Test
    public void refusedKindIsNotSent() throws Exception {
        mAccepted = "I";
        mClient.logWarning(OWNER, "refused", "");
        mClient.logInfo(OWNER, "accepted", "");
        assertEquals("accepted", nextPacket()[4]);
    }

    /** Replies that do not answer this check */
    @Test
    public void foreignOrMalformedReplyThrows() {
        // The first reply carries a cookie that is not this check's, and the second has no brace
        // suffix at all; both must throw.
        String[] vReplies = {"TRUE{OTHER}", "TRUE"};
        for (int i = 0; i < vReplies.length; i++) {
            mReply = vReplies[i];
            try {
                mClient.logInfo(OWNER, "x", "");
                fail("accepted reply " + vReplies[i]);
            } catch (LogMonClientAPIException e) {
                // expected
            }
        }
    }

    /** No reply within 3 s counts as false */
    @Test
    public void silentServerCountsAsFalse() throws Exception {
        // The empty reply suppresses any answer, so the call must return without throwing and send
        // nothing; after 200 ms the queue must still be empty.
        mReply = "";
        mClient.logInfo(OWNER, "x", "");
        assertNull(mPackets.poll(200, TimeUnit.MILLISECONDS));
    }

    /** Sending does not leave a socket open per packet */
    @Test
    public void sendsDoNotLeakSockets() throws Exception {
        // The cast needs a JVM whose OS bean is the Unix variant.
        UnixOperatingSystemMXBean vOS = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        // The first call and its check come before the baseline, so only the 50 cached sends are
        // measured, and together they must add fewer than 10 descriptors.
        mClient.logInfo(OWNER, "first", "");
        long vOpen = vOS.getOpenFileDescriptorCount();
        for (int i = 0; i < 50; i++)
            mClient.logInfo(OWNER, "more", "");
        assertTrue(vOS.getOpenFileDescriptorCount() - vOpen < 10);
    }

    /** Threads logging at once through one client each get their own check answered */
    @Test
    public void concurrentFirstLogsAllArrive() throws Exception {
        Thread[] vThreads = new Thread[16];
        final CyclicBarrier vStart = new CyclicBarrier(vThreads.length);
        final List vErrors = Collections.synchronizedList(new ArrayList());
        for (int i = 0; i < vThreads.length; i++) {
            // A distinct client ID per thread makes each thread send its own check, all released
            // together by the barrier, so each reply must reach the thread that asked.
            final LogMonOwner vOwner = new LogMonOwner("S1", "N1", "T" + i);
            vThreads[i] = new Thread() {
                public void run() {
                    try {
                        vStart.await();
                        mClient.logInfo(vOwner, "x", "");
                    } catch (Exception e) {
                        vErrors.add(e);
                    }
                }
            };
            vThreads[i].start();
        }
        for (int i = 0; i < vThreads.length; i++)
            vThreads[i].join();
        // Any exception a thread caught is collected in vErrors and fails this comparison.
        assertEquals("[]", vErrors.toString());
        // Sixteen packets with the message x must arrive, one per thread.
        for (int i = 0; i < vThreads.length; i++)
            assertEquals("x", nextPacket()[4]);
    }
}
