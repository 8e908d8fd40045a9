package net.za.pwnconsulting.javaconfig.utils;

/**
 * String helper methods.
 */
public class StringUtils {
    /**
     * The digits used when hex encoding
     */
    private static final String HEX_DIGITS = "0123456789ABCDEF";

    /**
     * Hex encodes the bytes of a string (platform default charset), two digits per byte
     *
     * @param pValue The characters to encode
     * @return The hex encoded string
     */
    public static String hexEncodeAsString(CharSequence pValue) {
        byte[] vBytes = pValue.toString().getBytes();
        StringBuffer vResult = new StringBuffer(vBytes.length * 2);
        for (int i = 0; i < vBytes.length; i++)
            vResult.append(HEX_DIGITS.charAt((vBytes[i] >> 4) & 0x0F)).append(HEX_DIGITS.charAt(vBytes[i] & 0x0F));
        return vResult.toString();
    }

    /**
     * Decodes a hex encoded string, two digits per byte, into its bytes
     *
     * @param pValue The hex encoded string
     * @return The decoded bytes
     * @throws NumberFormatException when pValue holds anything but pairs of hex digits
     */
    public static byte[] hexDecodeAsBytes(String pValue) {
        if (pValue.length() % 2 != 0)
            throw new NumberFormatException("Odd number of hex digits: [" + pValue + "]");
        byte[] vBytes = new byte[pValue.length() / 2];
        for (int i = 0; i < vBytes.length; i++)
            vBytes[i] = (byte) Integer.parseInt(pValue.substring(i * 2, i * 2 + 2), 16);
        return vBytes;
    }
}
