package com.lantarex.android.common.android.platform;

import android.content.Context;

import com.lantarex.android.util.channel.ChannelType;

/**
 * The touch input channel of an Android device.
 */
public class AndroidChannelType implements ChannelType {
	private final Context context;

	public AndroidChannelType(Context context) {
		this.context = context;
	}
}
