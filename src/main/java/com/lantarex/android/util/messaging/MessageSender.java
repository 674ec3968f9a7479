package com.lantarex.android.util.messaging;

public interface MessageSender {
	boolean sendDelayed(int messageId, Object messageData, long time);
}
