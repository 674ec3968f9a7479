/*
 * Names order states and maps each one to the string that getValue returns.
 */
package com.drarato.compass.ui.prescription.dialog

enum class OrderStatus(private val value: String) {
    PROCESS("OrderInProcess"),
    PENDED("OrderAlreadyPended");

    fun getValue(): String {
        return value
    }
}
