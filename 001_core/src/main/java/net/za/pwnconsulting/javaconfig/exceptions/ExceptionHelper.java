package net.za.pwnconsulting.javaconfig.exceptions;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Helper methods for reporting exceptions.
 */
public class ExceptionHelper {
    /**
     * Returns the full stack trace of a throwable, its causes included, as text
     *
     * @param pThrowable The throwable to describe
     * @return The stack trace as printed by printStackTrace
     */
    public static String getFullStackTrace(Throwable pThrowable) {
        StringWriter vWriter = new StringWriter();
        pThrowable.printStackTrace(new PrintWriter(vWriter, true));
        return vWriter.toString();
    }
}
