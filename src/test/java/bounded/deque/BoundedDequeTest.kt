package bounded.deque

import org.junit.Assert.assertEquals
import org.junit.Test

class BoundedDequeTest {
    @Test
    fun fullDequeDropsItsOldestElement() {
        val deque = BoundedDeque<Int>(2)
        listOf(1, 2, 3).forEach { deque.offer(it) }
        assertEquals(listOf(2, 3), deque.toList())
    }
}
