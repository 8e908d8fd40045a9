package net.za.pwnconsulting.logmon.example;

import net.za.pwnconsulting.logmon.clientapi.LogMonClientAPI;
import net.za.pwnconsulting.logmon.clientapi.LogMonOwner;
import net.za.pwnconsulting.logmon.clientapi.LogMonPerfCounter;
import net.za.pwnconsulting.logmon.clientapi.cci.CCILogMonClientAPI;
import net.za.pwnconsulting.logmon.clientapi.udp.UDPLogMonClientAPI;
import net.za.pwnconsulting.logmon.stubs.LogMonResourceAdapter;

/**
 * Logs every kind through both clients against the stand-ins: the UDP listener, which must be
 * running, and the resource adapter, which this program deploys in its own in-memory JNDI tree.
 * <P>
 * Settings: LogMonExample [udpHost [udpPort [jndiName]]], by default localhost 4445 eis/LogMon.
 */
public class LogMonExample {
    /**
     * Runs the example
     *
     * @param pArgs The UDP host and port and the JNDI name, each optional
     */
    public static void main(String[] pArgs) throws Exception {
        String vHost = (pArgs.length > 0 ? pArgs[0] : "localhost");
        int vPort = (pArgs.length > 1 ? Integer.parseInt(pArgs[1]) : 4445);
        String vJndiName = (pArgs.length > 2 ? pArgs[2] : "eis/LogMon");

        System.out.println("Logging every kind through UDPLogMonClientAPI to " + vHost + ":" + vPort);
        logEveryKind(new UDPLogMonClientAPI(vHost, vPort));

        LogMonResourceAdapter.deploy(vJndiName, "IWEDPAU");
        System.out.println("Logging every kind through CCILogMonClientAPI to " + vJndiName);
        logEveryKind(new CCILogMonClientAPI(vJndiName, true));
    }

    /**
     * Logs one entry of each kind
     *
     * @param pClient The client to log through
     */
    private static void logEveryKind(LogMonClientAPI pClient) {
        LogMonOwner vOwner = new LogMonOwner("Shop", "node1", "checkout");
        pClient.logInfo(vOwner, "Started", "version 1.0");
        pClient.logWarning(vOwner, "Slow response", "2300 ms");
        pClient.logError(vOwner, "Payment failed", "card declined");
        pClient.logDebug(vOwner, "Basket", "3 items");
        pClient.logPerformance(vOwner, new LogMonPerfCounter[]{new LogMonPerfCounter("cpu", "42", "%", "load"), new LogMonPerfCounter("mem", "512", "MB", "heap")});
        pClient.logAlert(vOwner, "Disk full", "/var", 2);
        pClient.logAudit(vOwner, "Price changed", "item 17", "alice");
    }
}
