package com.lantarex.android.util.channel;

/**
 * Converts platform input data into calls on a ChannelConfig.
 */
public interface Channel {
	boolean convert(Object channelData);
}
