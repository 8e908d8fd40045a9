package net.za.pwnconsulting.logmon.rar.cci;

import javax.resource.cci.InteractionSpec;

/**
 * Tells the LogMon resource adapter which function an interaction calls.
 */
public class LogMonInteractionSpec implements InteractionSpec {
    /**
     * The name of the function called, such as Data
     */
    private String mFunctionName;

    /**
     * The interaction verb, one of the InteractionSpec SYNC_ constants
     */
    private int mInteractionVerb;

    /**
     * The execution timeout in milliseconds, 0 for none
     */
    private int mExecutionTimeout;

    /**
     * Construct a new LogMonInteractionSpec
     *
     * @param pFunctionName     The name of the function called, such as Data
     * @param pInteractionVerb  The interaction verb, one of the InteractionSpec SYNC_ constants
     * @param pExecutionTimeout The execution timeout in milliseconds, 0 for none
     */
    public LogMonInteractionSpec(String pFunctionName, int pInteractionVerb, int pExecutionTimeout) {
        mFunctionName = pFunctionName;
        mInteractionVerb = pInteractionVerb;
        mExecutionTimeout = pExecutionTimeout;
    }

    /**
     * @return The name of the function called
     */
    public String getFunctionName() {
        return mFunctionName;
    }
}
