package com.lantarex.android.common.android.platform;

import android.content.Context;

import com.lantarex.android.util.SessionFactory;
import com.lantarex.android.util.channel.Channel;
import com.lantarex.android.util.channel.ChannelConfig;
import com.lantarex.android.util.channel.ChannelType;
import com.lantarex.android.util.messaging.MessageReceiver;
import com.lantarex.android.util.messaging.MessageSender;

public class AndroidPlatform implements SessionFactory {
	private final Context appContext;
	private final ChannelType channelType;

	public AndroidPlatform(Context context) {
		// Holds the application context so that a short-lived context passed in, such as an
		// activity, is not kept.
		appContext = context.getApplicationContext();
		channelType = new AndroidChannelType(appContext);
	}

	@Override
	public MessageSender request(MessageReceiver receiver, boolean main) {
		return new CallbackHandler(receiver, main);
	}

	@Override
	public Channel open(ChannelConfig config) {
		// Each call returns a new converter bound to the given config.
		return new TouchEventConverter(config);
	}

	@Override
	public ChannelType getType() {
		return channelType;
	}
}
