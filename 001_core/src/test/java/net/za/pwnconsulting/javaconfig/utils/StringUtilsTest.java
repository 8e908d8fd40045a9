package net.za.pwnconsulting.javaconfig.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The hex encoding and string cleaning that the UDP client's packets rest on.
 */
public class StringUtilsTest {
    /**
     * Encoding gives two hex digits per byte, and decoding takes either case back to the bytes
     */
    @Test
    public void hexRoundTrip() {
        assertEquals("5331", StringUtils.hexEncodeAsString("S1"));
        assertEquals("545255457B4B7D", StringUtils.hexEncodeAsString(new StringBuffer("TRUE{K}")));
        assertArrayEquals(new byte[]{0x00, 0x7F, (byte) 0x80, (byte) 0xFF}, StringUtils.hexDecodeAsBytes("007f80Ff"));
    }

    /**
     * Input that is not pairs of hex digits is refused
     */
    @Test
    public void hexDecodeRefusesBadInput() {
        String[] vBad = {"ABC", "4G"};
        for (int i = 0; i < vBad.length; i++) {
            try {
                StringUtils.hexDecodeAsBytes(vBad[i]);
                throw new AssertionError("accepted " + vBad[i]);
            } catch (NumberFormatException e) {
                // expected
            }
        }
    }

    /**
     * null becomes empty, and the NUL bytes of a receive buffer are stripped
     */
    @Test
    public void makeProperString() {
        assertEquals("", Utils.makeProperString(null));
        assertEquals("5331", Utils.makeProperString(" 5331\0\0\0"));
    }
}
