/*
 * Hands VideoTutorialsViewModel instances to ViewModelProvider, passing along the context, page
 * tracker, scheduler transformers and network checker it was built with.
 */
package com.drarato.compass.ui.home.tutorials

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.WeakNetworkChecker

class VideoTutorialsViewModelFactory(private val context: Context,
                                     private val cache: PageTracker?,
                                     private val schedulers: SchedulerTransformers,
                                     private val networkUtils: WeakNetworkChecker) :
        ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Returns a VideoTutorialsViewModel whatever modelClass names; the cast to T is unchecked.
        return VideoTutorialsViewModel(context, cache, schedulers, networkUtils) as T
    }
}
