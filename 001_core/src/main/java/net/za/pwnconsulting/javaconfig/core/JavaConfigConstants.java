/*
 * Holds shared string constants: a version label, a date-time format name and an
 * undefined-application-name placeholder.
 */
package net.za.pwnconsulting.javaconfig.core;

public interface JavaConfigConstants {
    public static final String JAVACONFIG_VERSION = "1.1.150";
    public static final String DATETIME_FORMAT = "DateTimeFormat";
    public static final String APP_NAME_UNDEFINED = "__UNDEFINED__";
}
