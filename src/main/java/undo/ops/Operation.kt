/*
 * A step run on a Transactional, returning whether it took effect.
 */
package undo.ops

interface Operation<T> {
    fun apply(transactional: Transactional<T>): Boolean
}
