package com.lantarex.android.common.environment;

import com.lantarex.android.session.Environment;
import com.lantarex.android.session.InputButtons.EnvKey;
import com.lantarex.android.util.ByteArray;
import com.lantarex.android.util.Logger;
import com.lantarex.android.signal.BinarySlot;
import com.lantarex.android.signal.SignalContext;

import java.util.EnumSet;

/**
 * Observes the input environment changes and notifies delegates when they occur.
 */
public abstract class EnvironmentObserver {
    
    public EnvironmentObserver(Environment source, SignalContext context) {
        this.environment = source;
        source.environmentChanged.connect(context, new BinarySlot<EnumSet<EnvKey>,ByteArray>() {
            @Override
            public void invoke(EnumSet<EnvKey> input, ByteArray event) {
                // The list of changed buttons is given in the signal.
                for (EnvKey button : input) {
                    // Read the value.
                    final String value = environment.lookup(button, "", event);
                    if (event.size() != 0)
                        Logger.debug(this, "Environment value changed: " + button.name() + " = " + value + " [" + event + "]");
                    else
                        Logger.debug(this, "Environment value changed: " + button.name() + " = " + value);

                    if (event.size() == 0) {
                        onValueChanged(button, value);
                    } else {
                        onValueChangedFrom(button, value, event);
                    }
                }
            }
        });
    }
    
    protected abstract void onValueChanged(EnvKey button, String value);
    protected abstract void onValueChangedFrom(EnvKey button, String value, ByteArray event);

    private Environment environment;
}
