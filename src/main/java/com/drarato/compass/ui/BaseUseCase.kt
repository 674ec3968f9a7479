/*
 * Shared base for network operations. A subclass stores its inputs in requestValues, calls an
 * apiService method, and passes the resulting Rx source to handleSingle, handleObservable or
 * handleCompletable. Each wrapper starts performanceTracker when subscribed, stops it when a
 * response or completion arrives, and applies a transformer from SchedulerTransformers. The Single
 * and Observable paths also turn the retrofit Response into X through a ResponseMapper. All
 * wrappers share one performanceTracker.
 */
package com.drarato.compass.ui

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.CompassResponse
import com.drarato.compass.util.DataUtils
import com.drarato.compass.util.SchedulerTransformers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import retrofit2.Response

abstract class BaseUseCase<T : BaseUseCase.RequestValues, X : CompassResponse>(
    val performanceTracker: PerformanceTracker,
    val api : ProviderHubAPI
) {
    /**
     * Set by the caller before any subclass execute method reads it; reading it while unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var requestValues: T
    val apiService: ProviderHubAPI = api
    private val rxSchedulersUtils = SchedulerTransformers()

    fun handleObservable(
        responseObservable: Observable<Response<X>>,
        mapCallback: ResponseMapper
    ): Observable<X> {
        // Tracking stops inside map, so it runs for every Response the source delivers, including
        // non-2xx statuses. The cast to X is unchecked because the mapper returns
        // CompassResponse?.
        return responseObservable.doOnSubscribe { startObservableTracking(it) }
            .map { stopAndMapResponse(mapCallback, it) as X }
            .compose(rxSchedulersUtils.observableTransformer())
    }

    fun handleCompletable(completable: Completable): Completable {
        return completable
            .doOnSubscribe { disposable: Disposable -> startCompletableTracking(disposable) }
            .doOnComplete { stopCompletableTracking() }
            .compose(rxSchedulersUtils.applyCompletableSchedulers<Any>())
    }

    fun handleSingle(
        responseSingle: Single<Response<X>>,
        mapCallback: ResponseMapper
    ): Single<X> {
        // As in handleObservable, the tracker stops when the Response arrives. A null mapped
        // value, such as an empty success body, ends the Single with an error instead of emitting.
        return responseSingle.doOnSubscribe { disposable: Disposable ->
            startSingleTracking(
                disposable
            )
        }
            .map { stopAndMapSingleResponse(mapCallback, it) as X }
            .compose(rxSchedulersUtils.maybeTransformer())
    }

    /**
     * A receiver extension has the same JVM signature as the member handleSingle(Single,
     * ResponseMapper), so without a distinct JvmName the two would clash.
     */
    @JvmName("handleSingleOf")
    fun Single<Response<X>>.handleSingle(mapCallback: ResponseMapper): Single<X> =
        handleSingle(this, mapCallback)

    /**
     * Renamed for the same signature clash with handleCompletable(Completable).
     */
    @JvmName("handleCompletableOf")
    fun Completable.handleCompletable(): Completable = handleCompletable(this)

    private fun startObservableTracking(disposable : Disposable) {
        performanceTracker.start()
    }

    private fun stopAndMapResponse(
        mapCallback: ResponseMapper,
        response: Response<out CompassResponse>
    ): CompassResponse? {
        performanceTracker.stop()
        return mapCallback.map(response)
    }

    private fun startCompletableTracking(disposable : Disposable){
        performanceTracker.start()
    }

    private fun stopCompletableTracking(){
        performanceTracker.stop()
    }

    private fun startSingleTracking(disposable : Disposable){
        performanceTracker.start()
    }

    private fun stopAndMapSingleResponse( mapCallback: ResponseMapper,
                                          response: Response<out CompassResponse> ): CompassResponse?{
        performanceTracker.stop()
        return mapCallback.map(response)
    }

    interface RequestValues

    /**
     * Returns the body of a successful response, otherwise parses the error body as [errorResponseClass].
     */
    class ErrorResponseMapper<R>(private val errorResponseClass: Class<R>) : ResponseMapper {
        override fun map(response: Response<out CompassResponse>): CompassResponse? {
            return if (response.isSuccessful()) {
                response.body()
            } else {
                DataUtils.fromJson(response, errorResponseClass) as CompassResponse
            }
        }
    }

    interface ResponseMapper  {
        fun map(response: Response<out CompassResponse>): CompassResponse?
    }


}
