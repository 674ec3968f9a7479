/*
 * Request presenter base that adds a 15-second countdown. startTimer restarts it, and cancelTimer
 * or release stops it. When it runs out, the subclass's onTimeout is called.
 */
package com.drarato.compass.notes.cards

import android.os.CountDownTimer
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.ui.RequestPresenter
import com.drarato.compass.util.SchedulerTransformers

abstract class NoteCardTimeoutPresenter(
    pageTracker: PageTracker?,
    rxSchedulersUtils: SchedulerTransformers,
) : RequestPresenter(pageTracker, rxSchedulersUtils) {

    /**
     * Ticks every second, but only onFinish does anything.
     */
    private val timer = object : CountDownTimer(TIMEOUT_TIME, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // No-op
        }

        override fun onFinish() {
            onTimeout()
        }
    }

    override fun release() {
        super.release()
        cancelTimer()
    }

    fun startTimer() {
        // Cancelling first makes each call restart the full countdown.
        timer.cancel()
        timer.start()
    }

    fun cancelTimer() {
        timer.cancel()
    }

    abstract fun onTimeout()

    companion object {
        private const val TIMEOUT_TIME = 15000L //15 seconds
    }

}
