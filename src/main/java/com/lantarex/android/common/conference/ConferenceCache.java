package com.lantarex.android.common.conference;

import com.lantarex.android.util.ByteArray;
import com.lantarex.android.signal.EmptySignal;
import com.lantarex.android.signal.UnarySignal;

import java.util.LinkedHashMap;

/**
 * Provides access to the items of a conference.
 */
public class ConferenceCache<T extends ConferenceItem> {
    private LinkedHashMap<ByteArray, T> byId = new LinkedHashMap<ByteArray, T>();

    public UnarySignal<T> itemChanged = new UnarySignal<T>();

    public UnarySignal<java.util.Collection<T>> itemsChanged = new UnarySignal<java.util.Collection<T>>();

    public UnarySignal<T> itemRemoved = new UnarySignal<T>();

    public EmptySignal refreshEvent = new EmptySignal();

    public EmptySignal clearEvent = new EmptySignal();

    /**
     * @return Finds an item by ID, or null if not found.
     */
    public T getById(ByteArray id) {
        return byId.get(id);
    }
}
