/*
 * Base ViewModel that subscribes to the app-wide EventBus on construction and hands each received
 * item to the subclass's onValueReceived as a String. Loading and error state are exposed as
 * public LiveData fields, which checkNetworkError writes. All subscriptions live in one
 * CompositeDisposable, which onCleared tears down along with the page tracker.
 */
package com.drarato.compass.ui

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.util.CrashlyticsLogger
import com.drarato.compass.util.DisposableUtils
import com.drarato.compass.util.EventBus
import com.drarato.compass.util.Logger
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.WeakNetworkChecker
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.core.SingleTransformer
import io.reactivex.rxjava3.disposables.CompositeDisposable

abstract class BaseViewModel protected constructor(
    context: Context,
    pageTracker: PageTracker?,
    rxSchedulersUtils: SchedulerTransformers,
    networkUtils : WeakNetworkChecker
) : ViewModel() {
    /**
     * Starts at false, so an observer sees a not-loading state before any request runs.
     */
    val loadingLiveData = MutableLiveData<Boolean>().apply { value = false }

    val errorLiveData = MutableLiveData<String>()

    private val disposables = CompositeDisposable()

    /**
     * Uses BaseViewModel's own class name, so every subclass logs under the same tag.
     */
    private val tag: String? = BaseViewModel::class.java.getName()

    private var pageTracker: PageTracker? = null

    private var rxSchedulersUtils: SchedulerTransformers

    private var  networkUtils: WeakNetworkChecker

    private var observableTransformer: ObservableTransformer<*, *>? = null

    private var singleTransformer: SingleTransformer<*, *>? = null

    /**
     * Cleaning up all subscriptions.
     */
    private fun clearSubscriptions() {
        DisposableUtils.disposeIfNotDisposed(disposables)
        disposables.clear()
        observableTransformer = null
        singleTransformer = null
        pageTracker = null
    }

    @SuppressLint("CheckResult")
    private fun subscribeToSource() {
        disposables.add(
            EventBus.getInstance().getObservable()
                .compose(rxSchedulersUtils.observableTransformer()).subscribe(
                { received: Any ->
                    this.onSourceNext(
                        received
                    )
                },
                { throwable: Throwable ->
                    this.onSourceError(
                        throwable
                    )
                }
            ))
    }

    /**
     * @param received to be processed
     */
    private fun onSourceNext(received: Any) {
        // Catching here keeps the EventBus subscription alive, because in RxJava an exception
        // thrown from the onNext lambda would dispose it and go to onSourceError. A non-String
        // item fails the cast and is only recorded.
        try {
            onValueReceived(received as String)
        } catch (e: Exception) {
            CrashlyticsLogger.recordException(e)
        }
    }

    /**
     * Logs throwable.
     *
     * @param throwable from source
     */
    private fun onSourceError(throwable: Throwable) {
        Logger.warn(tag, throwable.message, throwable)
    }

    fun checkNetworkError(): Boolean {
        // Assigning LiveData.value must happen on the main thread, so call this from there. A true
        // result means there is no network and "network_error" has been posted.
        if (!networkUtils.isNetworkAvailable()) {
            loadingLiveData.value = false
            errorLiveData.value = "network_error"
            return true
        }
        return false
    }

    public override fun onCleared() {
        clearSubscriptions()
    }

    /**
     * @param value to processed
     */
    abstract fun onValueReceived(value: String)

    /**
     * Runs after the property initializers above. The fields must be assigned before
     * subscribeToSource, which reads rxSchedulersUtils.
     */
    init {
        this.pageTracker = pageTracker
        this.rxSchedulersUtils = rxSchedulersUtils
        this.networkUtils = networkUtils
        subscribeToSource()
    }
}
