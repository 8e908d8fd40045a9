package net.za.pwnconsulting.logmon.clientapi;

/**
 * One performance counter reading, such as cpu 42 % load.
 */
public class LogMonPerfCounter {
    /**
     * The name of the counter
     */
    private String mCounterName;

    /**
     * The value read
     */
    private String mCounterValue;

    /**
     * The unit of the value
     */
    private String mCounterUnit;

    /**
     * The details of the reading
     */
    private String mCounterDetails;

    /**
     * Construct a new LogMonPerfCounter
     *
     * @param pCounterName    The name of the counter
     * @param pCounterValue   The value read
     * @param pCounterUnit    The unit of the value
     * @param pCounterDetails The details of the reading
     */
    public LogMonPerfCounter(String pCounterName, String pCounterValue, String pCounterUnit, String pCounterDetails) {
        mCounterName = pCounterName;
        mCounterValue = pCounterValue;
        mCounterUnit = pCounterUnit;
        mCounterDetails = pCounterDetails;
    }

    /**
     * @return The name of the counter
     */
    public String getCounterName() {
        return mCounterName;
    }

    /**
     * @return The value read
     */
    public String getCounterValue() {
        return mCounterValue;
    }

    /**
     * @return The unit of the value
     */
    public String getCounterUnit() {
        return mCounterUnit;
    }

    /**
     * @return The details of the reading
     */
    public String getCounterDetails() {
        return mCounterDetails;
    }
}
