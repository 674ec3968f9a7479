package com.lantarex.android.common.environment;

import com.lantarex.android.session.Environment;
import com.lantarex.android.signal.SignalContext;

/**
 * The settings a session takes from its environment.
 */
public abstract class BaseEnvironmentSettings extends EnvironmentObserver {
    public BaseEnvironmentSettings(Environment source, SignalContext context) {
        super(source, context);
    }
}
