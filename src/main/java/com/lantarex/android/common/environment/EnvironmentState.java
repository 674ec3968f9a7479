/*
 * Maps environment strings to typed states and tracks the current one. The constructor sets the
 * current state to createDefault, registers it under the empty string, then lets initValues add
 * more mappings. setValue switches to the mapped state and fires valueChanged with the old and new
 * states.
 */
package com.lantarex.android.common.environment;

import com.lantarex.android.util.Logger;
import com.lantarex.android.signal.BinarySignal;

import java.util.LinkedHashMap;

/**
 * Maps environment values to states and reports state changes.
 */
public abstract class EnvironmentState<T> {
    private LinkedHashMap<String,T> values = new LinkedHashMap<String,T>();
    
    public BinarySignal<T,T> valueChanged = new BinarySignal<T,T>();
    
    public EnvironmentState() {
        currentValue = createDefault();
        // Registering the default under "" lets an empty environment value switch back to it.
        putValue("", currentValue);
        
        // Runs inside the superclass constructor, before any subclass field initializers.
        initValues();
    }
    
    protected void putValue(String key, T value) {
        values.put(key, value);
    }
    
    public void setValue(String environmentValue) {
        T oldValue = currentValue;
        if (values.containsKey(environmentValue)) {
            currentValue = values.get(environmentValue);
            // Fires even when the new state equals the old one.
            valueChanged.fire(oldValue, currentValue);
        }
        else {
            // Unmapped strings leave the current state unchanged and fire nothing.
            Logger.warn(this, "Unable to match environmentValue ["+environmentValue+"] to a state.");
        }
    }
    
    protected abstract void initValues();
    protected abstract T createDefault();
    
    private T currentValue;
}
