/*
 * Maps true to -1 and false to 0 as an integer.
 */
@file:JvmName("BoolSign")

package bounded.deque

fun toSign(value: Boolean) = if (value) -1 else 0
