package com.lantarex.android.scccommon;

import android.content.Context;
import android.os.Build;

import com.lantarex.android.common.android.connection.ConnectionFailure;
import com.lantarex.android.common.android.connection.ReconnectingConnection;
import com.lantarex.android.common.android.screensharing.encoding.Encoder.EncoderType;
import com.lantarex.android.common.android.screensharing.scrapers.Scraper;
import com.lantarex.android.common.android.storage.StorageFileSystem;
import com.lantarex.android.common.conference.chat.ChatBuffer;
import com.lantarex.android.common.conference.chat.ChatConference;
import com.lantarex.android.common.conference.chat.ChatEventBinder;
import com.lantarex.android.common.environment.BaseEnvironmentSettings;
import com.lantarex.android.common.file.AbstractFileService;
import com.lantarex.android.common.file.LocalFileService;
import com.lantarex.android.common.net.ConnectionException;
import com.lantarex.android.common.net.FlaggedValue;
import com.lantarex.android.common.net.ServerInfo;
import com.lantarex.android.common.startrequest.PrettyKeyRequest;
import com.lantarex.android.scccommon.data.DataEntry;
import com.lantarex.android.scccommon.data.DataItem;
import com.lantarex.android.scccommon.environment.EnvironmentSettings;
import com.lantarex.android.scccommon.input.InputInjector;
import com.lantarex.android.scccommon.sysinfo.SysInfo;
import com.lantarex.android.scccommon.sysinfo.SysInfoUtils;
import com.lantarex.android.session.EnvironmentVariables;
import com.lantarex.android.session.InputButtons;
import com.lantarex.android.session.events.EventChannels;
import com.lantarex.android.session.events.FrameSink;
import com.lantarex.android.session.events.ThinEventHandler;
import com.lantarex.android.util.ByteArray;
import com.lantarex.android.util.ByteConstants;
import com.lantarex.android.util.DeviceInfo;
import com.lantarex.android.util.Logger;
import com.lantarex.android.util.SessionFactory;
import com.lantarex.android.util2.Box;
import com.lantarex.android.signal.BinarySlot;
import com.lantarex.android.signal.ImmediateDelivery;
import com.lantarex.android.signal.QuaternarySlot;
import com.lantarex.android.signal.SignalContext;
import com.lantarex.android.signal.SignalHub;
import com.lantarex.android.signal.TernarySlot;
import com.lantarex.android.signal.UnarySignal;
import com.lantarex.android.signal.UnarySlot;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class SessionBase extends ReconnectingConnection {
	private DrawingEventBinder drawingEventBinder;
	private ScreenScraper nstvController;
	private InputInjector inputInjector;
	private ChatEventBinder chatEventBinder;
	private ChatConference defaultConference;
	private FrameSink frameSink;
	private EventChannels eventChannels;
	private ThinEventHandler thinEvents;
	protected SessionSettings settings;
	private AbstractFileService fileService;
	protected SysInfo sysInfo;
	/**
	 * Special action id to runnable, rebuilt in initHandlers; with a duplicate id the later
	 * handler wins.
	 */
	private HashMap<String, Runnable> specialActions;
	private boolean sessionEnded = false;
	private boolean active = false;
	private boolean promptEnabled = true;

	public UnarySignal<String> endReason = new UnarySignal<>();
	public UnarySignal<Boolean> connectedState = new UnarySignal<>();

	public SessionBase(SessionFactory serv, Context context, ServerInfo targetInfo) {
		super(serv, context, targetInfo);
	}

	/**
	 * Sends id, name and prompt for each action under the default id; the runnables stay local.
	 */
	private void publishSpecialActions() {
		List<FrameSink.SpecialAction> specialActionList = new ArrayList<FrameSink.SpecialAction>();
		for (SpecialActionHandler sa : settings.getSpecialActions()) {
			specialActionList.add(new FrameSink.SpecialAction(sa.getId(), sa.getDisplayName(), sa.getPrompt()));
		}
		frameSink.setSpecialActions(ByteConstants.DEFAULT_ID, specialActionList);
	}

	@Override
	protected BaseEnvironmentSettings createApp(EnvironmentVariables claimedProxy, SignalContext asyncScope) {
		return createEnvironment(claimedProxy, asyncScope);
	}

	/**
	 * startProtocol runs first so file access and special actions exist before chat binding. Every
	 * conference id resolves to the single default conference.
	 */
	@Override
	protected void onLoggedIn() {
		startProtocol();
		defaultConference = new ChatConference() {
			ChatBuffer buffer;
			ByteArray id = ByteConstants.DEFAULT_ID;

			{
				buffer = new ChatBuffer(id);
			}

			@Override
			public ChatBuffer getCache() {
				return buffer;
			}

			@Override
			public String getName() {
				return "";
			}
		};
		chatEventBinder = new ChatEventBinder(chatEvents, eventQueue) {

			@Override
			protected ChatConference findConference(ByteArray conferenceId) {
				return SessionBase.this.defaultConference;
			}

		};
		nstvController.onPaused();
		if (inputInjector != null) {
			inputInjector.start();
		}
	}

	@Override
	protected void onFinished() {
		nstvController.stop();
		if (inputInjector != null) {
			inputInjector.stopInjector();
		}
	}

	/**
	 * When connected, asks the server to end by sending 60 and an empty string, without closing
	 * locally; a send failure is only logged.
	 */
	@Override
	public void disconnect() {
		if (isConnected()) {
			try {
				protocolHandler.send(InputButtons.Endpoint.thinControlEnd.getId());
				protocolHandler.send("");
			} catch (IOException e) {
				Logger.warn(this, e);
			}
		} else {
			super.disconnect();
		}
	}

	@Override
	protected void startProtocol() {
		super.startProtocol();
		// API 29 and up use StorageFileSystem; older devices use the fallback storage directories.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			fileService = new StorageFileSystem(context, fileEvents, eventQueue);
		} else {
			fileService = new LocalFileService(DeviceInfo.getFallbackStorageDirs(context), fileEvents, eventQueue);
		}
		publishSpecialActions();
	}

	public ThinEventHandler getThinEvents() {
		return thinEvents;
	}

	public DrawingEventBinder getDrawingEventBinder() {
		return drawingEventBinder;
	}

	public AbstractFileService getFileService() {
		return fileService;
	}

	public ScreenScraper getNstvController() {
		return nstvController;
	}

	public InputInjector getInputInjector() {
		return inputInjector;
	}

	public ChatConference getDefaultConference() {
		return defaultConference;
	}

	public void setPromptEnabled(boolean promptEnabled) {
		this.promptEnabled = promptEnabled;
	}

	/**
	 * Fires connectedState only on an actual change.
	 */
	void setSessionActive(boolean active) {
		if (this.active != active) {
			this.active = active;
			connectedState.fire(active);
		}
	}

	@Override
	protected void initHandlers() {
		super.initHandlers();
		frameSink = new FrameSink(protocolHandler);
		thinEvents = new ThinEventHandler(protocolHandler);
		eventChannels = new EventChannels(protocolHandler);
		nstvController = new ScreenScraper(frameSink);
		drawingEventBinder = new DrawingEventBinder();
		// sysInfo and settings are created only if a subclass has not set them already.
		if (sysInfo == null) {
			sysInfo = new SysInfo(context);
		}
		if (settings == null) {
			settings = createSettings();
		}

		specialActions = new HashMap<String, Runnable>();
		for (SpecialActionHandler a : settings.getSpecialActions()) {
			specialActions.put(a.getId(), a.getRunnable());
		}
	}

	@Override
	public void reconnect() throws Exception {
		// Reconnect uses target, which onConnect may have replaced with a resolved DataEntry.
		if (!canReconnect()) {
			throw new Exception("Invalid reconnect info.");
		}
		connect(target);
	}

	@Override
	protected void onConnect(ServerInfo targetInfo) throws ConnectionFailure.ConnectionException {
		DataEntry dataEntry;
		try {
			// A pretty key is resolved to a real key first. Storing the result in target keeps
			// later reconnects from resolving again.
			if (targetInfo instanceof DataItem) {
				DataItem di = (DataItem) targetInfo;
				String key = new PrettyKeyRequest(context, di.host, di.port, di.name, "thin", di.label).request();
				dataEntry = new DataEntry(di.host, di.port, di.name, key);
				target = dataEntry;
			} else {
				dataEntry = (DataEntry) targetInfo;
			}
		} catch (ConnectionException ex) {
			throw new ConnectionFailure.ConnectionException(ex);
		}

		try {
			DataOutputStream output = session.output;
			DataInputStream input = session.input;
			String s = input.readLine();
			Logger.debug(this, "Server version is " + s);
			int remoteVersion;
			try {
				// A non-integer version line is treated as version 1.
				remoteVersion = Integer.parseInt(s);
			} catch (Exception e) {
				Logger.warn(this, "Server version is not an integer, assuming 1. [" + s + "]");
				remoteVersion = 1;
			}
			// Handshake order: client version 2, note, locale only if the server is 2 or newer,
			// then 0 and the key. The server reads these lines in sequence.
			output.write("2\n".getBytes("UTF-8"));
			String remoteNote = dataEntry.note == null ? "" : dataEntry.note;
			output.write((remoteNote + "\n").getBytes("UTF-8"));

			if (remoteVersion >= 2) {
				String lang = DeviceInfo.getLocaleName();
				Logger.debug(this, "Server supports localization, sending [" + lang + "]");
				output.write((lang + "\n").getBytes("UTF-8"));
			}
			output.write("0\n".getBytes("UTF-8"));
			output.write((dataEntry.key + "\n").getBytes("UTF-8"));

			output.flush();
			String authResult = input.readLine();
			// Success requires the reply to start with "0 ".
			if (!authResult.startsWith("0 ")) {
				onAuthenticated(new FlaggedValue(false, "Invalid session key!"));
				return;
			}

			// The next line is stored as the note, which canReconnect requires to be non-empty.
			dataEntry.note = input.readLine();

			onAuthenticated(new FlaggedValue(true, ""));
		} catch (IOException e) {
			onAuthenticated(new FlaggedValue(false, e.getMessage()));
			Logger.warn(this, e);
		}
	}

	/**
	 * Capability values are read when this runs, so setPromptEnabled must come first to affect
	 * ENV_CAP_PROMPT ("99" on, "0" off).
	 */
	protected EnvironmentSettings createEnvironment(EnvironmentVariables claimedProxy, SignalContext asyncScope) {
		claimedProxy.put(InputButtons.EnvKey.ENV_FILE_SLASH,
				"/",
				false);
		claimedProxy.put(InputButtons.EnvKey.ENV_OS_TYPE,
				DeviceInfo.getFixedId(),
				false);
		claimedProxy.put(InputButtons.EnvKey.ENV_OS_VERSION,
				DeviceInfo.getOsVersion(),
				false);
		claimedProxy.put(InputButtons.EnvKey.ENV_OS_NAME,
				DeviceInfo.getDeviceDescription(),
				false);
		claimedProxy.put(InputButtons.EnvKey.ENV_COMPUTER_NAME,
				DeviceInfo.getHostName(),
				false);
		claimedProxy.put(InputButtons.EnvKey.ENV_USER_HOST,
				DeviceInfo.getUserName(context),
				false);
		claimedProxy.put(InputButtons.EnvKey.ENV_USER_NAME,
				DeviceInfo.getUserName(context),
				false);
		claimedProxy.put(InputButtons.EnvKey.ENV_NSTV_DEPTH, "", false);
		claimedProxy.put(InputButtons.EnvKey.ENV_NSTV_OVERLAY,
				DeviceInfo.getDeviceType(context, false),
				false);
		claimedProxy.put(InputButtons.EnvKey.ENV_NSTV_AUTOFLUSH, "1", false);
		claimedProxy.put(InputButtons.EnvKey.ENV_CAP_STATUS, "0", false);
		claimedProxy.put(InputButtons.EnvKey.ENV_CAP_SHELL, "0", false);
		claimedProxy.put(InputButtons.EnvKey.ENV_CAP_ELEVATE, "0", false);
		claimedProxy.put(InputButtons.EnvKey.ENV_CAP_PROMPT,
				promptEnabled ? "99" : "0",
				false);
		claimedProxy.put(InputButtons.EnvKey.ENV_CAP_CALLBACK,
				"0",
				false);
		claimedProxy.put(InputButtons.EnvKey.ENV_CAP_REBOOT,
				"0",
				false);
		claimedProxy.put(InputButtons.EnvKey.ENV_CAP_ZLIB, "1", false);
		claimedProxy.put(InputButtons.EnvKey.ENV_CAP_VIRTUALPOINTER, "0", false);
		claimedProxy.put(InputButtons.EnvKey.ENV_CAP_PRIVACY, "0", false);
		claimedProxy.put(InputButtons.EnvKey.ENV_CAP_LOCK, "0", false);
		claimedProxy.put(InputButtons.EnvKey.ENV_CAP_SECUREPROMPT, "0", false);
		claimedProxy.put(InputButtons.EnvKey.ENV_CAP_POINTERINJECTION, "1", false);
		claimedProxy.update(InputButtons.EnvKey.ENV_CAP_NSTV, getNstvController() != null ? "1" : "0");
		claimedProxy.update(InputButtons.EnvKey.ENV_CAP_NSTV_CONTROL, "1");
		claimedProxy.put(InputButtons.EnvKey.ENV_CAP_SYSINFO,
				"1",
				false);
		claimedProxy.put(InputButtons.EnvKey.ENV_CAP_FILE,
				"1",
				false);
		claimedProxy.put(InputButtons.EnvKey.ENV_CAP_WHITEBOARD, "1", false);
		claimedProxy.publish();

		EnvironmentSettings environment = new EnvironmentSettings(claimedProxy, asyncScope);

		environment.capVp9.valueChanged.connect(asyncScope, new BinarySlot<Boolean, Boolean>() {
			@Override
			public void invoke(Boolean oldValue, Boolean value) {
				nstvController.setEncoding(value ? EncoderType.VP9 : EncoderType.NSTV);
			}
		});

		environment = new EnvironmentSettings(claimedProxy, asyncScope);
		return environment;
	}

	@Override
	protected boolean canReconnect() {
		// False until a non-empty note arrives; endSession empties it so an ended session never
		// reconnects.
		return ((DataEntry) getTarget()).note != null && !((DataEntry) getTarget()).note.isEmpty();
	}

	@Override
	protected void attachListeners(SignalContext asyncScope) {
		super.attachListeners(asyncScope);
		new ImmediateDelivery();
		thinEvents.sysInfoCategories.connect(asyncScope, new TernarySlot<ByteArray, Integer, Box<byte[]>>() {
			@Override
			public void invoke(ByteArray sessionId, Integer version, Box<byte[]> response) {
				// Results go back through the Box argument rather than a return value.
				response.set(SysInfoUtils.toBytes(sysInfo.getCategory(version)));
			}
		}, SignalHub.getDefaultDelivery());
		thinEvents.sysInfoData.connect(asyncScope, new TernarySlot<String, ByteArray, Box<String>>() {
			@Override
			public void invoke(String listing, ByteArray sessionId, Box<String> response) {
				response.set(sysInfo.getItem(listing));
			}
		}, SignalHub.getDefaultDelivery());
		thinEvents.sysInfoAction.connect(asyncScope, new QuaternarySlot<ByteArray, String, String, Box<String>>() {
			@Override
			public void invoke(ByteArray sessionId, String itemName, String actionId, Box<String> response) {
				// A null result counts as a failure with "Unknown error."; success is reported as
				// an empty string.
				SysInfo.Result result = sysInfo.runAction(itemName, actionId);
				if (result == null) {
					result = new SysInfo.Result("Unknown error.");
				}
				if (result.isSuccess()) {
					response.set("");
				} else {
					response.set(result.message);
				}
			}
		}, SignalHub.getDefaultDelivery());
		frameSink.specialActionRequested.connect(asyncScope, new BinarySlot<ByteArray, String>() {
			@Override
			public void invoke(ByteArray container, String actionId) {
				// Unknown action ids are ignored.
				Runnable action = specialActions.get(actionId);
				if (action != null) {
					action.run();
				}
			}
		});
		protocolHandler.endRequested.connect(asyncScope, new UnarySlot<String>() {
			@Override
			public void invoke(String reason) {
				endSession(reason);
			}
		});
		thinEvents.sessionState.connect(asyncScope, new UnarySlot<Integer>() {
			@Override
			public void invoke(Integer state) {
				// Any positive state counts as active.
				setSessionActive(state > 0);
			}
		});

		nstvController.subscribe(asyncScope);
		drawingEventBinder.bindToEvents(eventChannels, asyncScope);
		if (inputInjector != null) {
			inputInjector.bind(frameSink, asyncScope);
		}

		nstvController.scrapeEnabledEvent.connect(asyncScope, new UnarySlot<Boolean>() {
			@Override
			public void invoke(Boolean enabled) {
				// Secure desktop is reported as "1" while scraping is disabled, and the reverse.
				protocol.update(InputButtons.EnvKey.ENV_SESSION_SECUREDESKTOP, enabled ? "0" : "1");
			}
		}, SignalHub.getDefaultDelivery());
	}

	/**
	 * Runs once; clearing the note blocks reconnect before the connection is closed.
	 */
	private void endSession(String reason) {
		if (!sessionEnded) {
			sessionEnded = true;
			endReason.fire(reason);
			((DataEntry) target).note = "";
			super.disconnect();
		}
	}

	@Override
	protected FlaggedValue createAuthResult(String reason) {
		return new FlaggedValue(false, reason);
	}

	/**
	 * Republishes special actions; ENV_CAP_NSTV is "1" only while a capture source is set.
	 */
	public void setScraper(Scraper capture) {
		nstvController.setCapture(capture);
		publishSpecialActions();
		if (capture != null) {
			protocol.update(InputButtons.EnvKey.ENV_CAP_NSTV, "1");
		} else {
			protocol.update(InputButtons.EnvKey.ENV_CAP_NSTV, "0");
		}
	}

	public void setInputInjector(InputInjector inputInjector) {
		this.inputInjector = inputInjector;
		// Binds and starts at once; ENV_NSTV_OVERLAY then reflects whether an injector is present.
		if (inputInjector != null) {
			inputInjector.bind(frameSink, eventQueue);
			inputInjector.start();
		}
		protocol.update(InputButtons.EnvKey.ENV_NSTV_OVERLAY, DeviceInfo.getDeviceType(context, inputInjector != null));
	}

	@Override
	protected String getPlatform() {
		return "ingredi support desk customer thin";
	}

	protected abstract SessionSettings createSettings();
}
