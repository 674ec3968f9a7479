package com.lantarex.android.session.events;

import com.lantarex.android.session.Connection;
import com.lantarex.android.session.Message;
import com.lantarex.android.session.MessageObserver;
import com.lantarex.android.util.ByteArray;
import com.lantarex.android.util.ByteConstants;
import com.lantarex.android.util.Logger;
import com.lantarex.android.util2.Box;
import com.lantarex.android.util2.Utilities;
import com.lantarex.android.signal.EmptySignal;
import com.lantarex.android.signal.QuaternarySignal;
import com.lantarex.android.signal.QuinarySignal;
import com.lantarex.android.signal.TernarySignal;
import com.lantarex.android.signal.UnarySignal;
import com.lantarex.android.wire.CompactInput;
import com.lantarex.android.wire.CompactOutput;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Observes one connection and turns its thin control and sysinfo messages into signal fires,
 * writing a reply for the request kinds that expect one.
 */
public class ThinEventHandler extends MessageObserver
{
    public final EmptySignal controlActivate; //eventControlActivate -> void
    private final QuinarySignal<String, Integer, Integer, List<String>, Utilities> pendingPrompt;
    public final QuinarySignal<String, Integer, Integer, List<String>, Utilities> promptResponse;
    public final UnarySignal<Integer> sessionState; //eventControlSessionState -> state
    public final UnarySignal<String> openUrl; //eventControlOpenUrl -> url
    public final TernarySignal<ByteArray, Integer, Box<byte[]>> sysInfoCategories; //eventSysInfoGetCategories -> sessionId, sysInfoVersion, response
    public final TernarySignal<String, ByteArray, Box<String>> sysInfoData; //eventSysInfoGetData -> category, sessionId, response
    public final QuaternarySignal<ByteArray, String, String, Box<String>> sysInfoAction; //eventSysInfoPerformAction -> sessionId, actionId, itemId, response
    public final QuinarySignal<String, Integer, Integer, List<String>, Integer> promptShower; //eventControlShowPrompt -> text, timeout, buttons, buttonText, requestId
    public final UnarySignal<String> pinState; //eventControlPinYourself

    private Connection connection;

    public ThinEventHandler(Connection connection)
    {
        controlActivate = new EmptySignal();
        pendingPrompt = new QuinarySignal<>();
        promptResponse = new QuinarySignal<>();
        sessionState = new UnarySignal<>();
        openUrl = new UnarySignal<>();
        sysInfoCategories = new TernarySignal<>();
        sysInfoData = new TernarySignal<>();
        sysInfoAction = new QuaternarySignal<>();
        promptShower = new QuinarySignal<>();
        pinState = new UnarySignal<>();
        this.connection = connection;
        this.connection.addObserver(this);
        // These four signals start paused; the others fire to their listeners as soon as a
        // matching message is handled.
        pendingPrompt.setPaused(true);
        promptResponse.setPaused(true);
        sysInfoData.setPaused(true);
        sysInfoAction.setPaused(true);
    }

    private void writeEmptyResponse(int requestId, Utilities prompt) throws IOException
    {
        // nothing is sent back for a prompt
    }

    /**
     * A null response is written as an empty string, so the request id still gets a reply.
     */
    private void writeTextResponse(int requestId, Box<String> response) throws IOException
    {
        CompactOutput output = new CompactOutput();
        output.writeString(response.get() == null ? "" : response.get());
        this.connection.sendBytes(requestId, output.toByteArray());
    }

    @Override
    public void handleMessage(Message message)
    {
        // A message consumed by an earlier observer is ignored. Every handled case marks it
        // consumed before parsing, so a payload that fails to parse still counts as consumed.
        if (message.isConsumed()) {
            return;
        }
        try {
            // Endpoints not listed here are left unconsumed for other observers.
            switch (message.getEndpoint()) {
                case thinControlActivate:
                    Logger.debug(this, "Received thinControlActivate, and firing eventControlActivate.");
                    message.setConsumed(true);
                                       this.controlActivate.fire();
                                                                                                     Logger.debug(this, "eventControlActivate was fired with no parameters");
                 
                                           break;
                case thinControlShowPrompt:
                    Logger.debug(this, "Received thinControlShowPrompt, and firing eventControlShowPrompt.");
                    message.setConsumed(true);
                    CompactInput promptInput = new CompactInput(message.getPayload());
                                    String text = promptInput.readString();
                                    Integer timeout = promptInput.readVarInt();
                                    // The button count is one unsigned byte, so 0 to 255 button
                                    // labels follow, each read as a string.
                                    Integer buttons = promptInput.readUnsignedByte();
                                    List<String> buttonText = new ArrayList();
                                    for (int i = 0; i < buttons; i += 1) {
                                    buttonText.add(promptInput.readString());
                                }
                                    Utilities prompt = new Utilities();
                                                       // The listener gets the request id from this call;
                                                       // no reply is written when the prompt arrives.
                                                       this.firePrompt(message, text, timeout, buttons, buttonText, prompt);
                                                                                                     Logger.debug(this, "eventControlShowPrompt was fired with the following parameters: text: " + Logger.escape(text) + ", timeout: " + timeout + ", buttons: " + buttons + ", buttonText: " + buttonText + ".");
                 
                                           this.writeEmptyResponse(message.getRequestId(), prompt);
                                           break;
                case thinControlSessionState:
                    Logger.debug(this, "Received thinControlSessionState, and firing eventControlSessionState.");
                    message.setConsumed(true);
                    CompactInput stateInput = new CompactInput(message.getPayload());
                                    Integer state = stateInput.readUnsignedByte();
                                        this.sessionState.fire(state);
                                                                                                     Logger.debug(this, "eventControlSessionState was fired with the following parameters: state: " + state + ".");
                 
                                           break;
                case thinControlOpenUrl:
                    Logger.debug(this, "Received thinControlOpenUrl, and firing eventControlOpenUrl.");
                    message.setConsumed(true);
                    CompactInput urlInput = new CompactInput(message.getPayload());
                                    String url = urlInput.readString();
                                        this.openUrl.fire(url);
                                                                                                     Logger.debug(this, "eventControlOpenUrl was fired with the following parameters: url[ " + Logger.escape(url) + " ]");
                 
                                           break;
                case thinSysInfoGetCategories:
                    Logger.debug(this, "Received thinSysInfoGetCategories, and firing eventSysInfoGetCategories.");
                    message.setConsumed(true);
                    CompactInput categoriesInput = new CompactInput(message.getPayload());
                                    // Session id and version are optional trailing fields. If the
                                    // payload ends early, the session id is the empty constant and
                                    // the version is 0. The version is only read after the session
                                    // id.
                                    ByteArray sessionId = ByteConstants.EMPTY;
                                    if (categoriesInput.available() > 0) {
                                        sessionId = new ByteArray(this.connection.readBytes(categoriesInput));
                                    }
                                    Integer sysInfoVersion = 0;
                                    if (categoriesInput.available() > 0) {
                                        sysInfoVersion = categoriesInput.readInt();
                                    }
                                    // The listener fills this box, and its bytes are sent back
                                    // unchanged as the reply.
                                    Box<byte[]> response = new Box();
                                        this.sysInfoCategories.fire(sessionId, sysInfoVersion, response);
                                                                                                     Logger.debug(this, "eventSysInfoGetCategories was fired with the following parameters: " + "sessionId: " + (sessionId != null ? sessionId.describe() : "null") + ", sysInfoVersion: " + sysInfoVersion + ".");
                 
                                           this.writeBytesResponse(message.getRequestId(), response.get());
                                           break;
                case thinSysInfoGetData:
                    Logger.debug(this, "Received thinSysInfoGetData, and firing eventSysInfoGetData.");
                    message.setConsumed(true);
                    CompactInput dataInput = new CompactInput(message.getPayload());
                                    // Category is required and comes first; the session id after
                                    // it is optional.
                                    String category = this.connection.readString(dataInput);
                                    ByteArray dataSessionId = ByteConstants.EMPTY;
                                    if (dataInput.available() > 0) {
                                        dataSessionId = new ByteArray(this.connection.readBytes(dataInput));
                                    }
                                    Box<String> dataResponse = new Box();
                                    dataResponse.set("");
                                        this.sysInfoData.fire(category, dataSessionId, dataResponse);
                                                                                                     Logger.debug(this, "eventSysInfoGetData was fired with the following parameters: " + "category: " + category + ", sessionId: " + (dataSessionId != null ? dataSessionId.describe() : "null") + ".");
                 
                                           // The reply is sent as UTF-8 bytes, not as a string
                                           // field as in writeTextResponse.
                                           this.writeUtf8Response(message.getRequestId(), dataResponse);
                                           break;
                case thinSysInfoPerformAction:
                    Logger.debug(this, "Received thinSysInfoPerformAction, and firing eventSysInfoPerformAction.");
                    message.setConsumed(true);
                    CompactInput actionInput = new CompactInput(message.getPayload());
                                    // All three fields are read in order without an available()
                                    // check, unlike the sysinfo cases above.
                                    ByteArray actionSessionId = new ByteArray(this.connection.readBytes(actionInput));
                                    String actionCategory = this.connection.readString(actionInput);
                                    String actionId = this.connection.readString(actionInput);
                                    Box<String> actionResponse = new Box();
                                    // Preset to empty so the reply is an empty string when no
                                    // listener sets one.
                                    actionResponse.set("");
                                                       this.sysInfoAction.fire(actionSessionId, actionCategory, actionId, actionResponse);
                                                                                                     Logger.debug(this, "eventSysInfoPerformAction was fired with the following parameters: " + "actionId: " + actionCategory + ", itemId: " + actionId + ".");
                 
                                           this.writeTextResponse(message.getRequestId(), actionResponse);
                                           break;
                case thinControlPinYourself:
                    Logger.debug(this, "Received thinControlPinYourself, and firing eventControlPinYourself.");
                    message.setConsumed(true);
                    CompactInput pinInput = new CompactInput(message.getPayload());
                                    String pinValue = pinInput.readString();
                                        this.pinState.fire(pinValue);
                                                                                                     Logger.debug(this, "eventControlPinYourself was fired with the following parameters: " + pinValue + ".");
                 
                                           break;
            }
        }
        catch (IOException e) {
            // A read or send failure is only logged: the request gets no reply and the message
            // stays consumed.
            Logger.warn(this, e);
        }
    }

    private void writeBytesResponse(int requestId, byte[] data) throws IOException
    {
        this.connection.sendBytes(requestId, data);
    }

    /**
     * getBytes can throw UnsupportedEncodingException, which is an IOException and is covered by
     * the throws clause.
     */
    private void writeUtf8Response(int requestId, Box<String> response) throws IOException
    {
        CompactOutput output = new CompactOutput();
        output.writeBytes(response.get().getBytes("UTF-8"));
        this.connection.sendBytes(requestId, output.toByteArray());
    }

    /**
     * The prompt object is not passed on. Listeners get the request id instead, so their answer
     * can be matched to this request.
     */
    private void firePrompt(Message message, String text, Integer timeout, Integer buttons, List<String> buttonText, Utilities prompt) throws IOException
    {
        this.promptShower.fire(text, timeout, buttons, buttonText, message.getRequestId());
    }

    /**
     * Public so a promptShower listener can answer with the request id it was given.
     */
    public void writeIntResponse(int requestId, int data) throws IOException
    {
        this.connection.sendInt(requestId, data);
    }
}
