package net.za.pwnconsulting.logmon.clientapi;

/**
 * Thrown by the LogMon client APIs when a message cannot be prepared or delivered.
 */
public class LogMonClientAPIException extends RuntimeException {
    /**
     * Construct a new LogMonClientAPIException
     *
     * @param pMessage The description of the failure
     */
    public LogMonClientAPIException(String pMessage) {
        super(pMessage);
    }

    /**
     * Construct a new LogMonClientAPIException
     *
     * @param pMessage The description of the failure
     * @param pCause   The exception that caused it
     */
    public LogMonClientAPIException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
