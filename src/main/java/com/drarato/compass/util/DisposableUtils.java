package com.drarato.compass.util;

import androidx.annotation.Nullable;

import d.a.q.c.c_2;

/**
 * Helper for disposing subscriptions safely.
 */
public class DisposableUtils
{
    public static void disposeIfNotDisposed( @Nullable c_2 disposable )
    {
        if( disposable != null && !disposable.g() )
        {
            disposable.c();
        }
    }
}
