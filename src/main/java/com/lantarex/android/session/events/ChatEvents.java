package com.lantarex.android.session.events;

import com.lantarex.android.reading.ChatRequests;
import com.lantarex.android.reading.MessageReaders;
import com.lantarex.android.session.Connection;
import com.lantarex.android.session.InputButtons.Endpoint;
import com.lantarex.android.session.Message;
import com.lantarex.android.session.MessageObserver;
import com.lantarex.android.util.Logger;
import com.lantarex.android.wire.CompactOutput;

import java.io.IOException;

/**
 * The chat side of a connection: each chat message is read by the reader of its endpoint, which
 * fires it; send writes a simple chat message.
 */
public class ChatEvents extends MessageObserver
{
    public final ChatRequests.DisableLink disableEvent;
    public final ChatRequests.Flush flushEvent;
    public final ChatRequests.Status statusEvent;
    public final ChatRequests.Link linkEvent;
    public final ChatRequests.MemberIsTyping typingEvent;
    public final ChatRequests.Formatted formattedEvent;
    private final MessageReaders.Readable[] readers;
    private final Connection connection;

    public ChatEvents(Connection connection)
    {
        this.connection = connection;
        disableEvent = new ChatRequests.DisableLink(connection);
        flushEvent = new ChatRequests.Flush(connection);
        statusEvent = new ChatRequests.Status(connection);
        linkEvent = new ChatRequests.Link(connection);
        typingEvent = new ChatRequests.MemberIsTyping(connection);
        formattedEvent = new ChatRequests.Formatted(connection);
        readers = new MessageReaders.Readable[] {disableEvent, flushEvent, statusEvent, linkEvent, typingEvent, formattedEvent};
        connection.addObserver(this);
    }

    @Override
    public void handleMessage(Message message)
    {
        for (MessageReaders.Readable reader : readers)
        {
            if (!message.isConsumed() && reader.getEndpoint() == message.getEndpoint())
            {
                message.setConsumed(true);
                reader.read(message);
            }
        }
    }

    /**
     * Sends a chat text in the fields of thinChatSimple: the flag, the text, the source and no
     * recipients.
     */
    public void send(String text, boolean historical, String source)
    {
        CompactOutput output = new CompactOutput();
        try
        {
            output.writeBoolean(historical);
            output.writeString(text);
            output.writeString(source);
            output.writeVarInt(0);
            connection.send(new Message(Endpoint.thinChatSimple, 0, output.toByteArray()));
        }
        catch (IOException e)
        {
            Logger.warn(this, e);
        }
    }
}
