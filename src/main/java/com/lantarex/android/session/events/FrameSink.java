package com.lantarex.android.session.events;

import com.lantarex.android.session.Connection;
import com.lantarex.android.session.InputButtons.Endpoint;
import com.lantarex.android.session.InputButtons.ScreenFormat;
import com.lantarex.android.session.Message;
import com.lantarex.android.session.MessageObserver;
import com.lantarex.android.signal.BinarySignal;
import com.lantarex.android.util.ByteArray;
import com.lantarex.android.util.Logger;
import com.lantarex.android.wire.CompactInput;
import com.lantarex.android.wire.CompactOutput;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Sends the screen of a container (its size, blocks and frames) and the special actions to the
 * appliance, and fires the special actions the representative requests. Every message starts with
 * the container id.
 */
public class FrameSink extends MessageObserver
{
    public final BinarySignal<ByteArray, String> specialActionRequested = new BinarySignal<ByteArray, String>();
    private final Connection connection;
    private final HashMap<ByteArray, FrameData> frameData = new HashMap<ByteArray, FrameData>();

    /**
     * The block hashes the appliance already holds for one container.
     */
    public static class FrameData
    {
        private final HashSet<Long> hashes = new HashSet<Long>();

        public synchronized boolean isHashKnown(long hash)
        {
            return hashes.contains(hash);
        }

        synchronized void addHash(long hash)
        {
            hashes.add(hash);
        }

        public synchronized void reset()
        {
            hashes.clear();
        }
    }

    public static class SpecialAction
    {
        public final String id;
        public final String name;
        public final String prompt;

        public SpecialAction(String id, String name, String prompt)
        {
            this.id = id;
            this.name = name;
            this.prompt = prompt;
        }
    }

    public FrameSink(Connection connection)
    {
        this.connection = connection;
        connection.addObserver(this);
    }

    public synchronized FrameData getFrameData(ByteArray container)
    {
        FrameData data = frameData.get(container);
        if (data == null)
        {
            data = new FrameData();
            frameData.put(container, data);
        }
        return data;
    }

    public void sendSize(int width, int height, ByteArray container)
    {
        send(Endpoint.thinScreenSize, container, output -> {
            output.writeVarInt(width);
            output.writeVarInt(height);
        });
    }

    /**
     * Forgets the blocks the appliance holds for the container and tells it to do the same.
     */
    public void reset(ByteArray container)
    {
        getFrameData(container).reset();
        send(Endpoint.thinScreenReset, container, output -> {});
    }

    public void sendBlock(ByteArray container, int x, int y, int width, int height, ScreenFormat format,
            byte[] data, int length, long hash)
    {
        getFrameData(container).addHash(hash);
        send(Endpoint.thinScreenBlock, container, output -> {
            writeArea(output, x, y, width, height);
            output.writeVarInt(format.getFormatId());
            output.writeLong(hash);
            output.writeBytesLength(data, length);
        });
    }

    public void sendBlockReference(int x, int y, String hash, ByteArray container)
    {
        send(Endpoint.thinScreenBlockReference, container, output -> {
            output.writeVarInt(x);
            output.writeVarInt(y);
            output.writeString(hash);
        });
    }

    public void sendFrame(ByteArray container, int x, int y, int width, int height, ScreenFormat format,
            ByteBuffer frame, long sequence)
    {
        send(Endpoint.thinScreenFrame, container, output -> {
            writeArea(output, x, y, width, height);
            output.writeVarInt(format.getFormatId());
            output.writeLong(sequence);
            output.writeBuffer(frame);
        });
    }

    /**
     * Each action is sent as its id, name and prompt; a missing prompt is sent empty.
     */
    public void setSpecialActions(ByteArray container, List<SpecialAction> actions)
    {
        send(Endpoint.thinSpecialActions, container, output -> {
            output.writeVarInt(actions.size());
            for (SpecialAction action : actions)
            {
                output.writeString(action.id);
                output.writeString(action.name);
                output.writeString(action.prompt != null ? action.prompt : "");
            }
        });
    }

    @Override
    public void handleMessage(Message message)
    {
        if (message.isConsumed() || message.getEndpoint() != Endpoint.thinSpecialActionRequest)
        {
            return;
        }
        message.setConsumed(true);
        try
        {
            CompactInput input = new CompactInput(message.getPayload());
            ByteArray container = new ByteArray(input.readBytes());
            specialActionRequested.fire(container, input.readString());
        }
        catch (IOException e)
        {
            Logger.warn(this, e);
        }
    }

    private static void writeArea(CompactOutput output, int x, int y, int width, int height) throws IOException
    {
        output.writeVarInt(x);
        output.writeVarInt(y);
        output.writeVarInt(width);
        output.writeVarInt(height);
    }

    private interface Fields
    {
        void write(CompactOutput output) throws IOException;
    }

    private void send(Endpoint endpoint, ByteArray container, Fields fields)
    {
        CompactOutput output = new CompactOutput();
        try
        {
            output.writeBytes(container.getBytes());
            fields.write(output);
        }
        catch (IOException e)
        {
            Logger.warn(this, e);
        }
        connection.send(new Message(endpoint, 0, output.toByteArray()));
    }
}
