/*
 * Disposes an RxJava Disposable only when it is non-null and not already disposed, so callers can
 * pass unset or finished subscriptions.
 */
package com.drarato.compass.util;

import androidx.annotation.Nullable;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Helper for disposing subscriptions safely.
 */
public class DisposableUtils
{
    public static void disposeIfNotDisposed( @Nullable Disposable disposable )
    {
        if( disposable != null && !disposable.isDisposed() )
        {
            disposable.dispose();
        }
    }
}
