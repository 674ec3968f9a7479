package com.drarato.compass.util

import d.a.q.b.k
import d.a.q.k.b_2

/**
 * One shared instance; every publish reaches subscribers of the single observable from
 * getObservable.
 */
class EventBus private constructor() {

    private val objectPublishSubject: b_2<Any>

    init {
        objectPublishSubject = b_2.d0()
    }

    fun publish(`object`: Any) {
        objectPublishSubject.d(`object`)
    }

    fun getObservable(): k<Any> {
        return objectPublishSubject
    }

    companion object {
        private val instance = EventBus()
        fun getInstance(): EventBus {
            return instance
        }
    }
}
