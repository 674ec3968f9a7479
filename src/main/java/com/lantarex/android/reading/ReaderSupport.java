package com.lantarex.android.reading;

import com.lantarex.android.protocol.reading.ValueReaders.ValueReader;
import com.lantarex.android.session.Connection;
import com.lantarex.android.util.ByteArray;
import com.lantarex.android.util2.Box;
import com.lantarex.android.wire.CompactInput;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The field readers that message readers are built from.
 */
public class ReaderSupport
{
    /** A session id, read through the connection. */
    protected static final ValueReader<ByteArray> sessionIdReader = new ValueReader<ByteArray>()
    {
        @Override
        public boolean read(CompactInput input, Connection connection, Box<ByteArray> value) throws IOException
        {
            value.set(new ByteArray(connection.readBytes(input)));
            return true;
        }

        @Override
        public String describe(ByteArray value)
        {
            return value != null ? value.describe() : "null";
        }
    };

    protected static final ValueReader<ByteArray> byteArrayReader = new ValueReader<ByteArray>()
    {
        @Override
        public boolean read(CompactInput input, Connection connection, Box<ByteArray> value) throws IOException
        {
            value.set(new ByteArray(input.readBytes()));
            return true;
        }

        @Override
        public String describe(ByteArray value)
        {
            return value != null ? value.describe() : "null";
        }
    };

    protected static final ValueReader<Boolean> booleanReader = new PlainValueReader<Boolean>()
    {
        @Override
        public boolean read(CompactInput input, Connection connection, Box<Boolean> value) throws IOException
        {
            value.set(input.readBoolean());
            return true;
        }
    };

    protected static final ValueReader<String> stringReader = new PlainValueReader<String>()
    {
        @Override
        public boolean read(CompactInput input, Connection connection, Box<String> value) throws IOException
        {
            value.set(connection.readString(input));
            return true;
        }
    };

    /** A var int. */
    protected static final ValueReader<Integer> varIntReader = new PlainValueReader<Integer>()
    {
        @Override
        public boolean read(CompactInput input, Connection connection, Box<Integer> value) throws IOException
        {
            value.set(input.readVarInt());
            return true;
        }
    };

    /** A four-byte int. */
    protected static final ValueReader<Integer> intReader = new PlainValueReader<Integer>()
    {
        @Override
        public boolean read(CompactInput input, Connection connection, Box<Integer> value) throws IOException
        {
            value.set(input.readInt());
            return true;
        }
    };

    abstract static class PlainValueReader<T> implements ValueReader<T>
    {
        @Override
        public String describe(T value)
        {
            return String.valueOf(value);
        }
    }

    /**
     * An optional trailing field: when the body has ended it is left unset and reading goes on.
     */
    public static class Wrapped<T> implements ValueReader<T>
    {
        private final ValueReader<T> reader;

        public Wrapped(ValueReader<T> reader)
        {
            this.reader = reader;
        }

        @Override
        public boolean read(CompactInput input, Connection connection, Box<T> value) throws IOException
        {
            return input.available() == 0 || reader.read(input, connection, value);
        }

        @Override
        public String describe(T value)
        {
            return reader.describe(value);
        }
    }

    /**
     * A var int count followed by that many fields.
     */
    public static class ListReader<T> implements ValueReader<List<T>>
    {
        private final ValueReader<T> reader;

        public ListReader(ValueReader<T> reader)
        {
            this.reader = reader;
        }

        @Override
        public boolean read(CompactInput input, Connection connection, Box<List<T>> value) throws IOException
        {
            List<T> list = new ArrayList<T>();
            for (int count = input.readVarInt(); count > 0; count--)
            {
                Box<T> item = new Box<T>();
                if (!reader.read(input, connection, item))
                {
                    return false;
                }
                list.add(item.get());
            }
            value.set(list);
            return true;
        }

        @Override
        public String describe(List<T> value)
        {
            return String.valueOf(value);
        }
    }
}
