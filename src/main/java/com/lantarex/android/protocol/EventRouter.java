package com.lantarex.android.protocol;

import com.lantarex.android.session.Connection;
import com.lantarex.android.session.EnvironmentVariables;
import com.lantarex.android.session.InputButtons.Endpoint;
import com.lantarex.android.session.Message;
import com.lantarex.android.signal.UnarySignal;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The connection of a client session: routes the appliance's messages to the observers, and an
 * end request to endRequested with its reason.
 */
public class EventRouter extends Connection {
	public final UnarySignal<String> endRequested = new UnarySignal<String>();
	private EnvironmentVariables environment;
	private Integer pendingType;

	public void route(Message message) {
		if (message.getEndpoint() == Endpoint.thinControlEnd) {
			endRequested.fire(new String(message.getPayload(), StandardCharsets.UTF_8));
			return;
		}
		notifyObservers(message);
	}

	/**
	 * Starts passing the appliance's environment values to the environment.
	 */
	public void start(EnvironmentVariables environment) throws IOException {
		if (this.environment != environment) {
			this.environment = environment;
			addObserver(environment);
		}
	}

	/**
	 * A request to the appliance is its endpoint id followed by its text: this keeps the id until
	 * the text is sent.
	 */
	public void send(Integer type) {
		pendingType = type;
	}

	public void send(String text) throws IOException {
		send(new Message(pendingType, 0, text.getBytes("UTF-8")));
	}
}
