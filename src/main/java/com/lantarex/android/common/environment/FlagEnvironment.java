/*
 * Maps the environment strings "0" and "1" to false and true, with false as the default that ""
 * also selects.
 */
package com.lantarex.android.common.environment;

/**
 * Environment state holding a Boolean flag.
 */
public class FlagEnvironment extends EnvironmentState<Boolean>{
    @Override
    protected void initValues() {
        this.putValue("0", false);
        this.putValue("1", true);
    }
    
    /**
     * Subclasses can override this to change the initial state and the state mapped to "".
     */
    protected Boolean defaultValue() {
        return false;
    }

    @Override
    protected Boolean createDefault() {
        return defaultValue();
    }
}
