/*
 * Supplies RxJava transformers that subscribe a chain on the io scheduler and deliver its results
 * on the Android main thread, for Single, Completable, Flowable and Observable sources. Each
 * public factory wraps a private helper that applies the same subscribeOn and observeOn pair, and
 * callers attach it through compose. Each apply* factory simply returns its matching *Transformer.
 */
package com.drarato.compass.util

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.core.CompletableTransformer
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableTransformer
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.core.SingleTransformer
import io.reactivex.rxjava3.schedulers.Schedulers
import org.reactivestreams.Publisher

/**
 * Transformers to transform upstream and downstream of RxJava chains
 */
open class SchedulerTransformers {

    fun <T : Any> singleTransformer() = SingleTransformer<T, T> {
            observable -> applySingleSchedulers(observable)
    }

    fun <T : Any> applySingleSchedulers() = singleTransformer<T>()

    fun <T : Any> applyCompletableSchedulers() = CompletableTransformer {
            observable -> applyCompletableSchedulers(observable)
    }

    /**
     * subscribeOn moves the upstream subscription and work onto io wherever it sits in the chain,
     * while observeOn switches only the signals below it, so operators added after compose run on
     * the main thread.
     */
    private fun applyCompletableSchedulers(observable: Completable) : CompletableSource {
        return observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun <T : Any> flowableTransformer() = FlowableTransformer<T, T> {
            observable -> applyFlowableSchedulers(observable)
    }

    fun <T : Any> applyFlowableSchedulers() = flowableTransformer<T>()

    /**
     * Returns a Publisher because FlowableTransformer's apply must return one, and the Flowable
     * produced by observeOn serves as that Publisher.
     */
    private fun <T : Any> applyFlowableSchedulers(observable: Flowable<T>) : Publisher<T> {
        return observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun <T : Any> observableTransformer() = ObservableTransformer<T, T> {
            observable ->  applyObservableSchedulers(observable)
    }

    fun <T : Any> applyObservableSchedulers() = observableTransformer<T>()

    /**
     * Returns an ObservableSource because ObservableTransformer's apply must return one, with
     * scheduling the same as for the Single, Completable and Flowable versions.
     */
    private fun <T : Any> applyObservableSchedulers(observable: Observable<T>) : ObservableSource<T> {
        return observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun <T : Any> maybeTransformer() = SingleTransformer<T, T> {
            observable -> applySingleSchedulers(observable)
    }

    private fun <T : Any> applySingleSchedulers(observable: Single<T>) : SingleSource<T> {
        return observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

}
