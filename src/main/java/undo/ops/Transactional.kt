/*
 * A mutable list plus callbacks reporting the position of each insertion or removal.
 */
package undo.ops

interface Transactional<T> {
    val data: MutableList<T>

    fun notifyInserted(i: Int)

    fun notifyRemoved(i: Int)
}
