package undo.ops

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class OperationsTest {
    private class Recorder<T>(override val data: MutableList<T>) : Transactional<T> {
        val events = mutableListOf<String>()
        override fun notifyInserted(i: Int) { events += "+$i" }
        override fun notifyRemoved(i: Int) { events += "-$i" }
    }

    @Test
    fun insertPutsBackWhatExtractTookAndReportsShiftedPositions() {
        val list = Recorder(mutableListOf("a", "b", "c"))
        val op = InsertOperation<String>(1, after = true)
        assertFalse(op.apply(list))
        assertTrue(op.extract(list))
        assertEquals(listOf("a", "c"), list.data)
        assertTrue(op.apply(list))
        assertEquals(listOf("a", "b", "c"), list.data)
        assertEquals(listOf("-2", "+2"), list.events)
    }

    @Test
    fun moveReportsRemovalBeforeInsert() {
        val list = Recorder(mutableListOf("a", "b", "c"))
        assertTrue(MoveOperation<String>(toIndex = 2, fromIndex = 0, after = false).apply(list))
        assertEquals(listOf("b", "c", "a"), list.data)
        assertEquals(listOf("-0", "+2"), list.events)
    }

    @Test
    fun aNullElementIsPutBackAndMovedLikeAnyOther() {
        val list = Recorder(mutableListOf("a", null, "c"))
        val op = InsertOperation<String?>(1, after = false)
        assertTrue(op.extract(list))
        assertTrue(op.apply(list))
        assertEquals(listOf("a", null, "c"), list.data)
        assertTrue(MoveOperation<String?>(toIndex = 2, fromIndex = 1, after = false).apply(list))
        assertEquals(listOf("a", "c", null), list.data)
        assertEquals(listOf("-1", "+1", "-1", "+2"), list.events)
    }
}
