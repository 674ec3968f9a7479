package com.lantarex.android.util.channel;

/**
 * The kind of input channel a platform offers.
 */
public interface ChannelType {
}
