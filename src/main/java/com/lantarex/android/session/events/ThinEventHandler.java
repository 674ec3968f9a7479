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
                    CompactInput input_thinControlShowPrompt = new CompactInput(message.getPayload());
                                    String text = input_thinControlShowPrompt.readString();
                                    Integer timeout = input_thinControlShowPrompt.readVarInt();
                                    // The button count is one unsigned byte, so 0 to 255 button
                                    // labels follow, each read as a string.
                                    Integer buttons = input_thinControlShowPrompt.readUnsignedByte();
                                    List<String> buttonText = new ArrayList();
                                    for (int _i = 0; _i < buttons; _i += 1) {
                                    buttonText.add(input_thinControlShowPrompt.readString());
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
                    CompactInput input_thinControlSessionState = new CompactInput(message.getPayload());
                                    Integer state_State = input_thinControlSessionState.readUnsignedByte();
                                        this.sessionState.fire(state_State);
                                                                                                     Logger.debug(this, "eventControlSessionState was fired with the following parameters: state: " + state_State + ".");
                 
                                           break;
                case thinControlOpenUrl:
                    Logger.debug(this, "Received thinControlOpenUrl, and firing eventControlOpenUrl.");
                    message.setConsumed(true);
                    CompactInput input_thinControlOpenUrl = new CompactInput(message.getPayload());
                                    String url = input_thinControlOpenUrl.readString();
                                        this.openUrl.fire(url);
                                                                                                     Logger.debug(this, "eventControlOpenUrl was fired with the following parameters: url[ " + Logger.escape(url) + " ]");
                 
                                           break;
                case thinSysInfoGetCategories:
                    Logger.debug(this, "Received thinSysInfoGetCategories, and firing eventSysInfoGetCategories.");
                    message.setConsumed(true);
                    CompactInput input_thinSysInfoGetCategories = new CompactInput(message.getPayload());
                                    // Session id and version are optional trailing fields. If the
                                    // payload ends early, the session id is the empty constant and
                                    // the version is 0. The version is only read after the session
                                    // id.
                                    ByteArray sessionId_SessionId = ByteConstants.EMPTY;
                                    if (input_thinSysInfoGetCategories.available() > 0) {
                                        sessionId_SessionId = new ByteArray(this.connection.readBytes(input_thinSysInfoGetCategories));
                                    }
                                    Integer sysInfoVersion_SysInfoVersion = 0;
                                    if (input_thinSysInfoGetCategories.available() > 0) {
                                        sysInfoVersion_SysInfoVersion = input_thinSysInfoGetCategories.readInt();
                                    }
                                    // The listener fills this box, and its bytes are sent back
                                    // unchanged as the reply.
                                    Box<byte[]> response = new Box();
                                        this.sysInfoCategories.fire(sessionId_SessionId, sysInfoVersion_SysInfoVersion, response);
                                                                                                     Logger.debug(this, "eventSysInfoGetCategories was fired with the following parameters: " + "sessionId: " + (sessionId_SessionId != null ? sessionId_SessionId.describe() : "null") + ", sysInfoVersion: " + sysInfoVersion_SysInfoVersion + ".");
                 
                                           this.writeBytesResponse(message.getRequestId(), response.get());
                                           break;
                case thinSysInfoGetData:
                    Logger.debug(this, "Received thinSysInfoGetData, and firing eventSysInfoGetData.");
                    message.setConsumed(true);
                    CompactInput input_thinSysInfoGetData = new CompactInput(message.getPayload());
                                    // Category is required and comes first; the session id after
                                    // it is optional.
                                    String category_Category = this.connection.readString(input_thinSysInfoGetData);
                                    ByteArray sessionId_SessionId_1 = ByteConstants.EMPTY;
                                    if (input_thinSysInfoGetData.available() > 0) {
                                        sessionId_SessionId_1 = new ByteArray(this.connection.readBytes(input_thinSysInfoGetData));
                                    }
                                    Box<String> response_1 = new Box();
                                    response_1.set("");
                                        this.sysInfoData.fire(category_Category, sessionId_SessionId_1, response_1);
                                                                                                     Logger.debug(this, "eventSysInfoGetData was fired with the following parameters: " + "category: " + category_Category + ", sessionId: " + (sessionId_SessionId_1 != null ? sessionId_SessionId_1.describe() : "null") + ".");
                 
                                           // The reply is sent as UTF-8 bytes, not as a string
                                           // field as in writeTextResponse.
                                           this.writeUtf8Response(message.getRequestId(), response_1);
                                           break;
                case thinSysInfoPerformAction:
                    Logger.debug(this, "Received thinSysInfoPerformAction, and firing eventSysInfoPerformAction.");
                    message.setConsumed(true);
                    CompactInput input_thinSysInfoPerformAction = new CompactInput(message.getPayload());
                                    // All three fields are read in order without an available()
                                    // check, unlike the sysinfo cases above.
                                    ByteArray sessionId_SessionId_2 = new ByteArray(this.connection.readBytes(input_thinSysInfoPerformAction));
                                    String category_Category_1 = this.connection.readString(input_thinSysInfoPerformAction);
                                    String actionId_ActionId = this.connection.readString(input_thinSysInfoPerformAction);
                                    Box<String> response_2 = new Box();
                                    // Preset to empty so the reply is an empty string when no
                                    // listener sets one.
                                    response_2.set("");
                                                       this.sysInfoAction.fire(sessionId_SessionId_2, category_Category_1, actionId_ActionId, response_2);
                                                                                                     Logger.debug(this, "eventSysInfoPerformAction was fired with the following parameters: " + "actionId: " + category_Category_1 + ", itemId: " + actionId_ActionId + ".");
                 
                                           this.writeTextResponse(message.getRequestId(), response_2);
                                           break;
                case thinControlPinYourself:
                    Logger.debug(this, "Received thinControlPinYourself, and firing eventControlPinYourself.");
                    message.setConsumed(true);
                    CompactInput input_thinControlPinYourself = new CompactInput(message.getPayload());
                                    String state_State_1 = input_thinControlPinYourself.readString();
                                        this.pinState.fire(state_State_1);
                                                                                                     Logger.debug(this, "eventControlPinYourself was fired with the following parameters: " + state_State_1 + ".");
                 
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
