/*
 * Keeps at most capacity elements: when full, offer drops the oldest element before adding the new
 * one.
 */
package bounded.deque

import java.util.ArrayDeque

//Circular arrayDeque
class BoundedDeque<E>(private val capacity: Int) : ArrayDeque<E>(capacity) {
    override val size: Int get() = super.size

    override fun offer(e: E): Boolean {
        if (size == capacity) removeFirst()
        return super.offer(e)
    }
}
