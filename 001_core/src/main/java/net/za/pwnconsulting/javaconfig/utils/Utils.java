package net.za.pwnconsulting.javaconfig.utils;

/**
 * General helper methods.
 */
public class Utils {
    /**
     * Makes a string safe to use: null becomes empty, anything else is trimmed of leading and
     * trailing white space and control characters (NUL included)
     *
     * @param pValue The string, possibly null
     * @return The trimmed string, never null
     */
    public static String makeProperString(String pValue) {
        return (pValue == null ? "" : pValue.trim());
    }
}
