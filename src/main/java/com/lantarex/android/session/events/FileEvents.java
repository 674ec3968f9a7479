package com.lantarex.android.session.events;

import com.lantarex.android.session.Connection;
import com.lantarex.android.session.InputButtons.Error;
import com.lantarex.android.session.InputButtons.FileAttribute;
import com.lantarex.android.session.Message;
import com.lantarex.android.session.MessageObserver;
import com.lantarex.android.signal.BinarySignal;
import com.lantarex.android.signal.QuaternarySignal;
import com.lantarex.android.signal.QuinarySignal;
import com.lantarex.android.signal.TernarySignal;
import com.lantarex.android.util.ByteConstants;
import com.lantarex.android.util.Logger;
import com.lantarex.android.util2.Box;
import com.lantarex.android.wire.CompactInput;
import com.lantarex.android.wire.CompactOutput;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;

/**
 * The appliance's file requests. Each request starts with the path; the listener of its signal
 * fills the boxes, and the reply holds the error's ordinal followed by the request's result.
 */
public class FileEvents extends MessageObserver
{
    public final TernarySignal<String, ArrayList<FileEntry>, Box<Error>> listEvent = new TernarySignal<>();
    public final QuinarySignal<String, Integer, Integer, Box<byte[]>, Box<Error>> readEvent = new QuinarySignal<>();
    public final BinarySignal<String, Box<Error>> makeDirEvent = new BinarySignal<>();
    public final QuaternarySignal<String, Integer, byte[], Box<Error>> writeEvent = new QuaternarySignal<>();
    public final BinarySignal<String, Box<Error>> deleteEvent = new BinarySignal<>();
    public final TernarySignal<String, String, Box<Error>> renameEvent = new TernarySignal<>();
    public final TernarySignal<String, Integer, Box<Error>> truncateEvent = new TernarySignal<>();
    private final Connection connection;

    public static class FileEntry
    {
        public final String name;
        public final EnumSet<FileAttribute> attributes;
        public final Integer size;
        public final Integer time;

        public FileEntry(String name, EnumSet<FileAttribute> attributes, Integer size, Integer time)
        {
            this.name = name;
            this.attributes = attributes;
            this.size = size;
            this.time = time;
        }
    }

    public FileEvents(Connection connection)
    {
        this.connection = connection;
        connection.addObserver(this);
    }

    @Override
    public void handleMessage(Message message)
    {
        if (message.isConsumed() || message.getEndpoint() == null)
        {
            return;
        }
        try
        {
            CompactInput input = new CompactInput(message.getPayload());
            CompactOutput result = new CompactOutput();
            Box<Error> error = new Box<Error>();
            switch (message.getEndpoint())
            {
                case thinFileList:
                    ArrayList<FileEntry> entries = new ArrayList<FileEntry>();
                    listEvent.fire(input.readString(), entries, error);
                    result.writeVarInt(entries.size());
                    for (FileEntry entry : entries)
                    {
                        int flags = 0;
                        for (FileAttribute attribute : entry.attributes)
                        {
                            flags |= 1 << attribute.ordinal();
                        }
                        result.writeString(entry.name);
                        result.writeVarInt(flags);
                        result.writeVarInt(entry.size);
                        result.writeVarInt(entry.time);
                    }
                    break;
                case thinFileRead:
                    Box<byte[]> data = new Box<byte[]>();
                    readEvent.fire(input.readString(), input.readVarInt(), input.readVarInt(), data, error);
                    result.writeBytes(data.get() != null ? data.get() : ByteConstants.EMPTY_BYTES);
                    break;
                case thinFileWrite:
                    writeEvent.fire(input.readString(), input.readVarInt(), input.readBytes(), error);
                    break;
                case thinFileMakeDir:
                    makeDirEvent.fire(input.readString(), error);
                    break;
                case thinFileDelete:
                    deleteEvent.fire(input.readString(), error);
                    break;
                case thinFileRename:
                    renameEvent.fire(input.readString(), input.readString(), error);
                    break;
                case thinFileTruncate:
                    truncateEvent.fire(input.readString(), input.readVarInt(), error);
                    break;
                default:
                    return;
            }
            message.setConsumed(true);
            CompactOutput reply = new CompactOutput();
            reply.writeVarInt((error.get() != null ? error.get() : Error.EIO).ordinal());
            reply.write(result.toByteArray());
            connection.sendBytes(message.getRequestId(), reply.toByteArray());
        }
        catch (IOException e)
        {
            Logger.warn(this, e);
        }
    }
}
