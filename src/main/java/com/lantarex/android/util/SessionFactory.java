/*
 * Declares what an implementation supplies: its ChannelType, a Channel opened from a
 * ChannelConfig, and a MessageSender for a MessageReceiver.
 */
package com.lantarex.android.util;

import com.lantarex.android.util.channel.ChannelType;
import com.lantarex.android.util.channel.ChannelConfig;
import com.lantarex.android.util.channel.Channel;
import com.lantarex.android.util.messaging.MessageReceiver;
import com.lantarex.android.util.messaging.MessageSender;

public interface SessionFactory
{
	ChannelType getType();
	Channel open(ChannelConfig config);
	MessageSender request(MessageReceiver receiver, boolean main);
}
