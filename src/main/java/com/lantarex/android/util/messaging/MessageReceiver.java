package com.lantarex.android.util.messaging;

public interface MessageReceiver {
	void onMessage(int messageId, Object messageData);
}
