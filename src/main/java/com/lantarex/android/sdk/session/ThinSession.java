/*
 * Connects an SDK app to a Lantarex site and forwards session events to a LantarexSessionDelegate.
 * A connect call sends an issue-id or session-key request, builds a SessionBase subclass that
 * returns the SDK system info and device settings given at construction, then wires session,
 * conference cache and thin-client signals to the delegate. Every signal connection made here goes
 * through the shared subscriptions context, which endSession resets after disconnecting. The
 * activity may be set before or after connecting, because connect reapplies it. Methods such as
 * endSession, sendChat, grantScraperPermission and startCamera use currentSession without a null
 * check, so they need a successful start first.
 */
package com.lantarex.android.sdk.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.WindowManager;

import com.lantarex.android.common.android.platform.AndroidPlatform;
import com.lantarex.android.common.android.screensharing.ScraperChooser;
import com.lantarex.android.common.android.screensharing.scrapers.MediaProjectionScraper;
import com.lantarex.android.common.android.storage.StorageFileSystem;
import com.lantarex.android.common.conference.chat.ChatMessage;
import com.lantarex.android.common.net.ConnectionException;
import com.lantarex.android.common.startrequest.IssueRequest;
import com.lantarex.android.common.startrequest.PrettyKeyRequest;
import com.lantarex.android.common.startrequest.SessionRequest;
import com.lantarex.android.scccommon.DeviceSettings;
import com.lantarex.android.scccommon.camera.CameraStream;
import com.lantarex.android.scccommon.data.DataEntry;
import com.lantarex.android.scccommon.sysinfo.SystemInfo;
import com.lantarex.android.util.Constants;
import com.lantarex.android.signal.BinarySlot;
import com.lantarex.android.signal.EmptySignal;
import com.lantarex.android.signal.NullarySlot;
import com.lantarex.android.signal.QuinarySlot;
import com.lantarex.android.signal.SignalContext;
import com.lantarex.android.signal.UnarySlot;
import com.lantarex.android.util.Logger;
import com.lantarex.android.util.PrefUtils;
import com.lantarex.android.sdk.LantarexInsightView;
import com.lantarex.android.sdk.LantarexSession;
import com.lantarex.android.sdk.LantarexSessionDelegate;
import com.lantarex.android.sdk.PromptSelection;
import com.lantarex.android.sdk.SessionStartException;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * SDK implementation of a Lantarex session.
 */
public class ThinSession implements LantarexSession {
    /**
     * Null until connect creates a session, and again after endSession.
     */
    private SessionBase       currentSession;
    private Activity          activity;
    /**
     * Changed only by the sessionState listener, so repDidConnect and repDidDisconnect fire on
     * transitions rather than on every status.
     */
    private boolean           repInSession;
    private CameraStream      cameraStream;
    /**
     * Holds every slot connection made by this class, so endSession can reset them all in one
     * call.
     */
    private SignalContext     subscriptions = new SignalContext();
    /**
     * Local signal fired once per successful connect to deliver sessionDidConnect.
     */
    private EmptySignal       sessionEvents = new EmptySignal();
    private SystemInfo        systemInfo;
    private DeviceSettings    deviceSettings;
    private String            accountName;
    private Context           appContext;
    private String            host;
    private int               port;
    private LantarexSessionDelegate delegate;
    private ScraperChooser    scraperChooser;

    /**
     * Basic constructor.
     *
     * @param accountName            account name
     * @param host                   Lantarex site address
     * @param port                   Lantarex site port
     * @param delegate               delegate/listener for session events
     * @param systemInfoInterceptor  system information interceptor
     * @param deviceSettings         mobile device settings interceptor
     */
    public ThinSession(Context appContext, String accountName, String host, int port, LantarexSessionDelegate delegate,
                       SdkSystemInfo systemInfoInterceptor, SdkDeviceSettings deviceSettings) {
        this.systemInfo = systemInfoInterceptor;
        this.deviceSettings = deviceSettings;
        this.accountName = accountName;
        this.appContext = appContext;
        this.host = host;
        this.port = port;
        this.delegate = delegate;

        // Run once per instance with the given context, before any request is built.
        PrefUtils.init(appContext);

        // The same chooser, and so the same media scraper, is used by every connect and by both
        // scraper permission methods, so a granted projection result stays available across
        // sessions.
        this.scraperChooser = new ScraperChooser(appContext,
                ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
    }

    @Override
    public boolean enableTorch(boolean enable) {
        // The torch goes through the stream created by startCamera; with no stream the call logs
        // and reports false.
        if (cameraStream != null) {
            return cameraStream.enableTorch(enable);
        } else {
            Logger.warn(this, "Torch not enabled, no Insight stream is active.");
            return false;
        }
    }

    @Override
    public void endSession() {
        // Disconnects first, then drops all slot connections, then clears the session so
        // isSessionConnected reports false.
        currentSession.disconnect();
        this.subscriptions.reset();
        this.currentSession = null;
    }

    @Override
    public void grantScraperPermission(int resultCode, Intent data) {
        // Passes the activity result to the media scraper, then lets the chooser pick again so the
        // session can switch to a scraper that now has permission.
        scraperChooser.getMediaScraper().onActivityResult(resultCode, data);
        currentSession.setScraper(scraperChooser.chooseScraper());
    }

    @Override
    public void grantStoragePermission(Intent data) {
        // Only from Android Q on is the session's file system treated as StorageFileSystem;
        // on older versions the intent is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ((StorageFileSystem) currentSession.getFileService()).handleGrantResult(data);
        }
    }

    @Override
    public boolean isRepInSession() {
        return repInSession;
    }

    @Override
    public boolean isSessionConnected() {
        return currentSession != null && currentSession.isConnected();
    }

    @Override
    public void promptScraperPermission(Activity activity, int code) {
        MediaProjectionScraper provider = scraperChooser.getMediaScraper();
        // Asks only when the stored result code is not RESULT_OK; comparing through Integer.equals
        // also treats a null code (no result yet) as not granted.
        if (!Integer.valueOf(Activity.RESULT_OK).equals(provider.getResultCode())) {
            provider.requestPermission(activity, code);
        }
    }

    @Override
    public void sendChat(String text) {
        currentSession.getChatEvents().send(text, false, Constants.SDK_CHAT_SOURCE);
    }

    @Override
    public void setRunningActivity(Activity activity) {
        this.activity = activity;
        // The activity is kept even without a session, because connect passes it to the new
        // session later.
        if (currentSession != null) {
            currentSession.setActivity(activity);
        }
    }

    @Override
    public void startCamera(LantarexInsightView insightView, int cameraMode) throws Exception {
        // Only one camera stream exists at a time; a second start is ignored with a warning.
        if (cameraStream != null) {
            Logger.warn(this, "Camera stream already active, use swapCamera() instead.");
            return;
        }

        // Uses the activity from setRunningActivity and the current session, so both should be set
        // before this call.
        cameraStream = new CameraStream(activity, insightView, cameraMode, currentSession);
        // Started and ended events become annotationsStarted and annotationsEnded; they are tied
        // to subscriptions so stopCamera can remove them.
        cameraStream.startedSignal.connect(subscriptions, new NullarySlot()
        {
            @Override
            public void invoke() {
                delegate.annotationsStarted();
            }
        });
        cameraStream.endedSignal.connect(subscriptions, new NullarySlot()
        {
            @Override
            public void invoke() {
                delegate.annotationsEnded();
            }
        });
    }

    @Override
    public LantarexSession startWithIssueId(String issueId) throws SessionStartException {
        // Both start methods differ only in the request type built; each passes the same literal
        // client type and then goes through connect.
        return connect(new IssueRequest(appContext, host, port, accountName, "thin", issueId));
    }

    @Override
    public LantarexSession startWithSessionKey(String sessionKey) throws SessionStartException {
        return connect(new PrettyKeyRequest(appContext, host, port, accountName, "thin", sessionKey));
    }

    @Override
    public void stopCamera() {
        if (cameraStream != null) {
            cameraStream.stop();
            // Removes this context's slots from both stream signals before dropping the stream, so
            // a later startCamera connects fresh slots only.
            cameraStream.startedSignal.disconnectAll(subscriptions);
            cameraStream.endedSignal.disconnectAll(subscriptions);
            cameraStream = null;
        }
    }

    @Override
    public void swapCamera(int cameraMode) throws Exception {
        if (cameraStream == null) {
            // Swapping needs a live stream; startCamera must have run and stopCamera must not have
            // run since.
            throw new Exception("No camera stream is currently active, use startCamera() instead.");
        }
        cameraStream.swap(cameraMode);
    }

    private LantarexSession connect(SessionRequest request) throws SessionStartException {
        // request a key via what ever mechanism and connector
        try {
            // request() fetches the key, and its ConnectionException is wrapped below. The session
            // is created even when authentication fails; in that case nothing is wired and this
            // object is still returned.
            this.currentSession = createSession(request.request());
            if (currentSession.getAuthResult().flag) {
                currentSession.setScraper(scraperChooser.chooseScraper());
                // From Android Q on, file-service grant requests are turned into an
                // open-document-tree intent for the named volume.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ((StorageFileSystem)currentSession.getFileService())
                            .grantRequests.connect(subscriptions, new UnarySlot<String>()
                    {
                        @Override
                        public void invoke(String volumeDesc) {
                            StorageVolume volume = null;
                            List<StorageVolume> volumes = ((StorageManager)appContext.getSystemService(Context.STORAGE_SERVICE))
                                    .getStorageVolumes();
                            // Volumes are matched by their description; if several match, the last
                            // one wins, and if none match the delegate is not called.
                            for (StorageVolume v : volumes) {
                                if (volumeDesc.equals(v.getDescription(appContext))) {
                                    volume = v;
                                }
                            }

                            if (volume != null) {
                                delegate.storagePermissionRequested(volume.createOpenDocumentTreeIntent());
                            }
                        }
                    });
                }
                // Reapplies the stored activity so the new session gets it for its view scraper
                // and its event-injector check.
                setRunningActivity(activity);
                registerListeners();
                // monitor for the session shutting down
                currentSession.stateChanged.connect(subscriptions, new UnarySlot<Boolean>()
                {
                    @Override
                    public void invoke(Boolean sig) {
                        delegate.sessionDidDisconnect();
                    }
                });
                sessionEvents.connect(subscriptions, new NullarySlot()
                {
                    @Override
                    public void invoke() {
                        delegate.sessionDidConnect();
                    }
                });
                // Fired only after all listeners are registered, so the delegate hears of the
                // connection once the wiring is complete.
                sessionEvents.fire();
            }
        } catch (ConnectionException e) {
            throw new SessionStartException("Could not fetch session key: " + e.getMessage(), e);
        }
        return this;
    }

    // anonymous subclass supplies the SDK's device settings and system info
    private SessionBase createSession(String sessionKey) {
        // SessionBase.initHandlers calls these overrides before the base initialization, so the
        // session uses the objects given to this class.
        return new SessionBase(
                new AndroidPlatform(appContext),
                appContext,
                new DataEntry(host, port, accountName, sessionKey)
        ) {
            @Override
            protected DeviceSettings createSettings() {
                return deviceSettings;
            }

            @Override
            protected SystemInfo createSystemInfo() {
                return systemInfo;
            }
        };
    }

    private void registerListeners() {
        // Historical batches are skipped; a live batch is joined with no separator into one
        // string, e.g. "hi" and "there" become "hithere". Errors are logged so the signal keeps
        // delivering.
        currentSession.getDefaultConference().getCache().batchEvent.connect(subscriptions, new BinarySlot<List<ChatMessage>, Boolean>()
        {
            @Override
            public void invoke(List<ChatMessage> chatMessages, Boolean historical) {
                try {
                    if (!historical) {
                        Iterator<ChatMessage> iter = chatMessages.iterator();
                        StringBuilder message = new StringBuilder();
                        while (iter.hasNext()) {
                            ChatMessage chat = iter.next();
                            message.append(chat.getText());
                        }
                        delegate.didReceiveChatMessage(message.toString());
                    }
                } catch (Exception e) {
                    Logger.warn(this, e);
                }
            }
        });

        currentSession.getThinEvents().sessionState.connect(subscriptions, new UnarySlot<Integer>()
        {
            @Override
            public void invoke(Integer status) {
                try {
                    // Status 1 means the rep joined and 0 means the rep left; other values change
                    // nothing. For statuses 1, 1, 0 the delegate gets one repDidConnect, then one
                    // repDidDisconnect.
                    if (status == 1) {
                        if (!repInSession) {
                            delegate.repDidConnect();
                        }
                        repInSession = true;
                    }
                    else if (status == 0) {
                        if (repInSession) {
                            delegate.repDidDisconnect();
                        }
                        repInSession = false;
                    }
                } catch (Exception e) {
                    Logger.warn(this, e);
                }
            }
        });

        currentSession.getThinEvents().promptShower.connect(subscriptions,
                new QuinarySlot<String, Integer, Integer, List<String>, Integer>()
        {
            @Override
            public void invoke(String question, Integer timeout,Integer numOfOptions,
                               List<String> options, final Integer promptId) {
                // The delegate shows the prompt; the chosen index is written back with this
                // prompt's id, and a write failure is only logged.
                delegate.showPrompt(question, options, timeout, new PromptSelection()
                {
                    @Override
                    public void buttonSelected(int index) {
                        try {
                            currentSession.getThinEvents().writeIntResponse(promptId.intValue(), index);
                        } catch (IOException e) {
                            Logger.warn(this, e);
                        }
                    }
                });
            }
        });

        currentSession.getThinEvents().openUrl.connect(subscriptions, new UnarySlot<String>()
        {
            @Override
            public void invoke(String url) {
                // The pushed URL goes to the delegate unchanged.
                delegate.didReceiveUrlPush(url);
            }
        });
    }
}
