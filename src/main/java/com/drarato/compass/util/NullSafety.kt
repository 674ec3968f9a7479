package com.drarato.compass.util

class NullSafety {

    companion object {

        /**
         * Runs [block] with the given values when none of them is null.
         */
        inline fun <T : Any> ifAllNotNull(vararg values: T?, block: (List<T>) -> Unit) {
            // Any null skips block entirely; with no values, all() is true and block gets an empty
            // list.
            if (values.all { it != null }) {
                block(values.filterNotNull())
            }
        }
    }
}
