package com.lantarex.android.common.android.platform;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lantarex.android.util.messaging.MessageReceiver;
import com.lantarex.android.util.messaging.MessageSender;

/**
 * Delivers messages posted through sendDelayed to the receiver on the looper chosen at
 * construction, passing what and obj unchanged.
 */
public class CallbackHandler extends Handler implements MessageSender {
	private MessageReceiver receiver;

	public CallbackHandler(MessageReceiver receiver, boolean main) {
		// With main false, the calling thread's looper is used, so that thread must already have
		// one.
		super(main ? Looper.getMainLooper() : Looper.myLooper());
		this.receiver = receiver;
	}

	@Override
	public boolean sendDelayed(int messageId, Object messageData, long time) {
		return this.sendMessageDelayed(Message.obtain(this, messageId, messageData), time);
	}

	@Override
	public void handleMessage(Message msg) {
		receiver.onMessage(msg.what, msg.obj);
	}
}
