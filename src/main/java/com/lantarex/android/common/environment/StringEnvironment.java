/*
 * Holds arbitrary strings as state by replacing setValue, so no lookup in the base class's value
 * map is involved. Unset values read as emptyValue.
 */
package com.lantarex.android.common.environment;

/**
 * Permits custom string values to be passed as environment states.
 */
public class StringEnvironment extends EnvironmentState<String> {
    private String value;

    @Override
    public void setValue(String value) {
        String old = getValue();
        this.value = value;
        this.valueChanged.fire(old, value);
    }
    
    public String getValue() {
        // A null value, including one set through setValue, reads as emptyValue.
        return value != null ? value : emptyValue();
    }

    @Override
    protected String createDefault() {
        return emptyValue();
    }

    @Override
    protected void initValues() {
    }
    
    protected String emptyValue() {
        return "";
    }
}
