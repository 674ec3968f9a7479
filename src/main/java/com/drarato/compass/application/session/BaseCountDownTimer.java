/*
 * Countdown timer base whose per-tick callback does nothing, so subclasses implement only
 * onFinish.
 */
package com.drarato.compass.application.session;

import android.os.CountDownTimer;

@SuppressWarnings("WeakerAccess")
abstract class BaseCountDownTimer extends CountDownTimer {

    BaseCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long l) {

    }
}
