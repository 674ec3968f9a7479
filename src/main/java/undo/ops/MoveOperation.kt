/*
 * Moves one element from fromIndex to toIndex, reporting a removal and then an insertion, each
 * shifted by one when after is set.
 */
package undo.ops

class MoveOperation<T>(private val toIndex: Int, private val fromIndex: Int, private val after: Boolean) :
    Operation<T> {

    override fun apply(transactional: Transactional<T>): Boolean {
        val data = transactional.data
        val moved = data.removeAt(fromIndex)
        transactional.notifyRemoved(fromIndex + (if (after) 1 else 0))
        // toIndex counts positions in the list after the removal.
        data.add(toIndex, moved)
        transactional.notifyInserted(toIndex + (if (after) 1 else 0))
        return true
    }
}
