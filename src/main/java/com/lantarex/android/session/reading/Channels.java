package com.lantarex.android.session.reading;

import com.lantarex.android.session.Connection;
import com.lantarex.android.session.InputButtons.Endpoint;
import com.lantarex.android.session.Message;
import com.lantarex.android.session.MessageObserver;
import com.lantarex.android.signal.UnarySignal;

/**
 * One channel per session or chat endpoint. A channel fires each message of its endpoint on
 * received and leaves it to the other observers.
 */
public class Channels
{
    public static class Channel extends MessageObserver
    {
        public final UnarySignal<Message> received = new UnarySignal<Message>();
        protected final Connection connection;
        private final Endpoint endpoint;

        public Channel(Connection connection, Endpoint endpoint)
        {
            this.connection = connection;
            this.endpoint = endpoint;
        }

        @Override
        public void handleMessage(Message message)
        {
            if (message.getEndpoint() == endpoint)
            {
                received.fire(message);
            }
        }
    }

    public static class SessionControl extends Channel
    {
        public SessionControl(Connection connection) { super(connection, Endpoint.thinControlActivate); }
    }

    public static class SessionStatus extends Channel
    {
        public SessionStatus(Connection connection) { super(connection, Endpoint.thinControlSessionState); }
    }

    public static class ChatFlush extends Channel
    {
        public ChatFlush(Connection connection) { super(connection, Endpoint.thinChatFlush); }
    }

    public static class ChatRequests extends Channel
    {
        public ChatRequests(Connection connection) { super(connection, Endpoint.thinChatIsTypingToMembers); }
    }

    public static class LinkChannel extends Channel
    {
        public LinkChannel(Connection connection) { super(connection, Endpoint.thinChatLink); }
    }

    public static class ChatStatus extends Channel
    {
        public ChatStatus(Connection connection) { super(connection, Endpoint.thinChatStatus); }
    }

    public static class ChatLink extends Channel
    {
        public ChatLink(Connection connection) { super(connection, Endpoint.thinChatActivateLink); }
    }

    public static class MemberTyping extends Channel
    {
        public MemberTyping(Connection connection) { super(connection, Endpoint.thinChatMemberIsTyping); }
    }

    public static class FormattedChannel extends Channel
    {
        public FormattedChannel(Connection connection) { super(connection, Endpoint.thinChatFormatted); }
    }

    public static class DisableLink extends Channel
    {
        public DisableLink(Connection connection) { super(connection, Endpoint.thinChatDisableLink); }
    }

    public static class FileChannel extends Channel
    {
        public FileChannel(Connection connection) { super(connection, Endpoint.thinFileList); }
    }

    public static class SimpleChannel extends Channel
    {
        public SimpleChannel(Connection connection) { super(connection, Endpoint.thinChatSimple); }
    }
}
