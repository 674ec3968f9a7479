package com.lantarex.android.common.android.connection;

import android.app.Service;

import com.lantarex.android.signal.EmptySignal;

public abstract class ServiceBase<ThinApplication>
extends Service
{
	/**
	 * Static, so every subclass and instance shares this one signal.
	 */
	public static final EmptySignal signal = new EmptySignal();
	
}
