package com.drarato.compass.util

import d.a.q.b.b_2
import d.a.q.b.d_2
import d.a.q.b.e_2
import d.a.q.b.f_2
import d.a.q.b.h_2
import d.a.q.b.k
import d.a.q.b.l
import d.a.q.b.m
import d.a.q.b.p
import d.a.q.b.r
import d.a.q.b.s
import d.a.q.j.a

/**
 * Transformers to transform upstream and downstream of RxJava chains
 */
open class SchedulerTransformers {

    /**
     * Every transformer here applies the same two schedulers, one upstream and one downstream, for
     * its stream type.
     */
    fun <T> singleTransformer() = e_2 {
            observable -> applySingleSchedulers(observable)
    }

    private fun applySingleSchedulers(observable: b_2) : d_2 {
        return observable.l(a.b())
            .h(d.a.q.a.b.b_2.b())
    }

    /**
     * Input and output share T, so only scheduling changes, never the elements.
     */
    fun <T> flowableTransformer() = h_2<T, T> {
            observable -> applyFlowableSchedulers(observable)
    }

    private fun <T> applyFlowableSchedulers(observable: f_2<T>) : g.c.a<T> {
        return observable.E(a.b())
            .t(d.a.q.a.b.b_2.b())
    }

    fun <T> observableTransformer() = m<T, T> {
            observable ->  applyObservableSchedulers(observable)
    }

    private fun <T> applyObservableSchedulers(observable: k<T>) : l<T> {
        return observable.S(a.b())
            .F(d.a.q.a.b.b_2.b())
    }

    fun <T> maybeTransformer() = s<T, T> {
            observable -> applyMaybeSchedulers(observable)
    }

    private fun <T> applyMaybeSchedulers(observable: p<T>) : r<T> {
        return observable.r(a.b())
            .m(d.a.q.a.b.b_2.b())
    }

}
