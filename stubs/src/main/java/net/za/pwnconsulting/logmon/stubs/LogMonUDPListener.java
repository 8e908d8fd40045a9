package net.za.pwnconsulting.logmon.stubs;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import net.za.pwnconsulting.javaconfig.utils.StringUtils;

/**
 * STAND-IN for the LogMon server's UDP listener, which this machine lacks; not the real server.
 * <P>
 * It binds a port on 127.0.0.1, answers each CHECK LOGGABILITY with TRUE{cookie} for the kinds
 * it accepts and FALSE{cookie} for the rest, and decodes and prints each log packet it gets, field
 * by field.<BR><BR>
 * Usage: LogMonUDPListener port [kinds], such as 4445 IWEDPAU (all seven kinds when none are given).
 */
public class LogMonUDPListener {
    /**
     * The names of the seven fields every log packet has
     */
    private static final String[] FIELD_NAMES = {"system", "node", "client", "kind", "message", "details", "timestamp"};

    /**
     * Starts the listener and serves until it is stopped
     *
     * @param pArgs The port, then optionally the accepted kind chars
     */
    public static void main(String[] pArgs) throws Exception {
        int vPort = Integer.parseInt(pArgs[0]);
        String vKinds = (pArgs.length > 1 ? pArgs[1] : "IWEDPAU");
        DatagramSocket vSocket = new DatagramSocket(vPort, InetAddress.getByName("127.0.0.1"));
        System.out.println("LogMon UDP listener stand-in on 127.0.0.1:" + vPort + ", accepting kinds " + vKinds);

        while (true) {
            DatagramPacket vPacket = new DatagramPacket(new byte[2048], 2048);
            vSocket.receive(vPacket);
            try {
                String[] vFields = new String(vPacket.getData(), 0, vPacket.getLength()).split(",", -1);
                if (vFields.length == 1) {
                    // CHECK LOGGABILITY=system,node,client,kind{cookie}: the kind stands before '{'
                    String vCheck = decode(vFields[0]);
                    int vBrace = vCheck.lastIndexOf('{');
                    String vResult = (vKinds.indexOf(vCheck.charAt(vBrace - 1)) >= 0 ? "TRUE" : "FALSE");
                    System.out.println("[" + vCheck + "] -> " + vResult);
                    byte[] vReply = StringUtils.hexEncodeAsString(vResult + vCheck.substring(vBrace)).getBytes();
                    vSocket.send(new DatagramPacket(vReply, vReply.length, vPacket.getSocketAddress()));
                } else {
                    StringBuffer vLine = new StringBuffer("log packet:");
                    for (int i = 0; i < vFields.length; i++) {
                        String vName = (i < FIELD_NAMES.length ? FIELD_NAMES[i] : (decode(vFields[3]).equals("A") ? "alertKind" : "user"));
                        vLine.append(' ').append(vName).append("=[").append(decode(vFields[i])).append(']');
                    }
                    System.out.println(vLine);
                }
            } catch (RuntimeException e) {
                System.out.println("unreadable packet from " + vPacket.getSocketAddress() + ": " + e);
            }
        }
    }

    /**
     * Decodes one hex encoded field
     */
    private static String decode(String pHex) {
        return new String(StringUtils.hexDecodeAsBytes(pHex));
    }
}
