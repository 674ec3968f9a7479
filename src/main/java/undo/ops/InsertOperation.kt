/*
 * extract removes the element at index and holds it; apply puts it back at that index, and each
 * step notifies the Transactional at index, or index plus one when after is set.
 */
package undo.ops

class InsertOperation<T>(private val index: Int, private val after: Boolean) :
    Operation<T> {
    private var held: T? = null
    /**
     * Separate from held so that a null element still counts as held.
     */
    private var isHeld = false

    override fun apply(transactional: Transactional<T>): Boolean {
        val data = transactional.data
        // apply reports false and changes nothing until extract has run.
        if (!isHeld) return false
        @Suppress("UNCHECKED_CAST")
        data.add(index, held as T)
        transactional.notifyInserted(index + (if (after) 1 else 0))
        return true
    }

    fun extract(transactional: Transactional<T>): Boolean {
        held = transactional.data.removeAt(index)
        isHeld = true
        transactional.notifyRemoved(index + (if (after) 1 else 0))
        return true
    }
}
