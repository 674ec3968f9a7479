package com.lantarex.android.scccommon.input;

/**
 * An input injector for apps that hold INJECT_EVENTS.
 */
public class InstrumentationInjector extends InputInjector {
}
