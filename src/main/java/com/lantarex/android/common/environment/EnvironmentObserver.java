/*
 * Turns environment change signals into per-key callbacks for subclasses. The constructor keeps
 * the environment and connects a slot to its environmentChanged signal. For each changed key, the
 * slot reads the current value with lookup, using the event bytes that came with the signal. It
 * then calls onValueChanged when those bytes are empty and onValueChangedFrom when they are not.
 */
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
        // Assigned before connecting because the slot reads this field to look up each value.
        this.environment = source;
        source.environmentChanged.connect(context, new BinarySlot<EnumSet<EnvKey>,ByteArray>() {
            @Override
            public void invoke(EnumSet<EnvKey> keys, ByteArray event) {
                // The list of changed keys is given in the signal.
                for (EnvKey key : keys) {
                    // Read the value.
                    final String value = environment.lookup(key, "", event);
                    // A non-empty event is appended to the log line in brackets.
                    if (event.size() != 0)
                        Logger.debug(this, "Environment value changed: " + key.name() + " = " + value + " [" + event + "]");
                    else
                        Logger.debug(this, "Environment value changed: " + key.name() + " = " + value);

                    // An empty event selects the plain callback. Any other event is passed on so
                    // the subclass can tell which source caused the change.
                    if (event.size() == 0) {
                        onValueChanged(key, value);
                    } else {
                        onValueChangedFrom(key, value, event);
                    }
                }
            }
        });
    }
    
    /**
     * Receives a value whose change signal carried an empty event.
     */
    protected abstract void onValueChanged(EnvKey key, String value);
    /**
     * Receives a value together with the non-empty event that accompanied its change.
     */
    protected abstract void onValueChangedFrom(EnvKey key, String value, ByteArray event);

    private Environment environment;
}
