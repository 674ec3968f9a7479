/*
 * Keeps an in-memory, ordered list of added diagnoses, tells registered listeners when items are
 * added or removed, and converts the list to and from JSON with Moshi. Lookups and removal match
 * items by code, while addDiagnosis relies on the item's own equality. A separate integer counter
 * sits beside the list, and no list operation changes it.
 */
package com.drarato.compass.ui.patientdetails.model

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.lang.reflect.Type

class AddedDiagnosesStore() {

    interface CodesListener {
        fun onCodesRemoved()
        fun onCodesAdded()
    }

    private val codesListeners = ArrayList<CodesListener>()

    private val diagnosesItems = ArrayList<AddedDiagnosisItem>()

    private val moshi = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()
    /**
     * MutableList::class.java is java.util.List, so the adapter reads and writes a JSON array of
     * items.
     */
    private val listType: Type = Types.newParameterizedType(MutableList::class.java, AddedDiagnosisItem::class.java)
    private val diagnosisListAdapter = moshi.adapter<List<AddedDiagnosisItem>>(listType)

    private var count: Int = 0

    private fun notifyListenersAdded() {
        for (listener in codesListeners) {
            listener.onCodesAdded()
        }
    }

    private fun notifyListenersRemoved() {
        for (listener in codesListeners) {
            listener.onCodesRemoved()
        }
    }

    /**
     * Returns a copy, so callers cannot change the store's list through it.
     */
    fun getDiagnoses(): List<AddedDiagnosisItem> = diagnosesItems.toList()

    fun getDiagnosisAt(index: Int): AddedDiagnosisItem? =
        if (index >= 0 && index < diagnosesItems.size) diagnosesItems[index] else null

    fun addListener(codesListener: CodesListener) {
        if (!codesListeners.contains(codesListener)) {
            codesListeners.add(codesListener)
        }
    }

    fun removeListener(codesListener: CodesListener) {
        codesListeners.remove(codesListener)
    }

    fun toJson(): String = diagnosisListAdapter.toJson(diagnosesItems)

    /**
     * The list is cleared before parsing, so a parse exception leaves it empty and calls no
     * listener; a JSON null gives an empty list through orEmpty.
     */
    fun loadFromJson(items: String) {
        diagnosesItems.clear()
        diagnosesItems.addAll(diagnosisListAdapter.fromJson(items).orEmpty())
        notifyListenersAdded()
    }

    fun containsDiagnosis(diagnosesItem: AddedDiagnosisItem) =
        diagnosesItems.any { storeItem ->
            storeItem.code == diagnosesItem.code
        }

    fun containsAdditionalDiagnosis(diagnosesItem: AdditionalDiagnosesItem) =
        diagnosesItems.any { storeItem ->
            storeItem.code == diagnosesItem.code
        }

    /**
     * An item the list already contains is skipped, and no listener is called for it.
     */
    fun addDiagnosis(diagnosesItem: AddedDiagnosisItem) {
        if (!diagnosesItems.contains(diagnosesItem)) {
            diagnosesItems.add(diagnosesItem)
            notifyListenersAdded()
        }
    }

    fun removeDiagnosis(diagnosesItem: AddedDiagnosisItem) {
        // Only the first item with a matching code is removed, and listeners are notified whether
        // or not one was found.
        diagnosesItems.firstOrNull {  storeItem ->
            storeItem.code == diagnosesItem.code
        }?.let { diagnosesItems.remove(it) }
        notifyListenersRemoved()
    }

    /**
     * The counter has no bounds and is not tied to the size of diagnosesItems.
     */
    fun setCount(count: Int) {
        this.count = count
    }

    fun getCount() = count

    fun incrementCount() {
        count++
    }

    fun decrementCount() {
        count--
    }
}
