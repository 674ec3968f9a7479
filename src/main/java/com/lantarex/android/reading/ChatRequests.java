package com.lantarex.android.reading;

import com.lantarex.android.session.Connection;
import com.lantarex.android.session.InputButtons;
import com.lantarex.android.util.ByteArray;

import java.util.List;

/**
 * Each nested class binds one chat endpoint to the readers for its fields. Readers are listed in
 * payload field order and must line up with the type parameters by position. Changing one without
 * the other misreads every later field.
 */
public class ChatRequests extends ReaderSupport
{
    public static class IsTypingToMembers extends MessageReaders.PairReader<ByteArray, List<ByteArray>>
    {
        public IsTypingToMembers(Connection connection)
        {
            // The first field is a wrapped session id and the second a list of byte arrays.
            super(connection, InputButtons.Endpoint.thinChatIsTypingToMembers, new Wrapped<ByteArray>(sessionIdReader), new ListReader<ByteArray>(byteArrayReader));
        }
    }

    public static class ActivateLink extends MessageReaders.PairReader<ByteArray, ByteArray>
    {
        public ActivateLink(Connection connection)
        {
            super(connection, InputButtons.Endpoint.thinChatActivateLink, byteArrayReader, new Wrapped<ByteArray>(sessionIdReader));
        }
    }

    public static class Simple extends MessageReaders.QuadrupleReader<Boolean, String, ByteArray, List<ByteArray>>
    {
        public Simple(Connection connection)
        {
            super(connection, InputButtons.Endpoint.thinChatSimple, booleanReader, stringReader, new Wrapped<ByteArray>(sessionIdReader), new ListReader<ByteArray>(byteArrayReader));
        }
    }

    public static class Flush extends MessageReaders.TripleReader<ByteArray, Integer, ByteArray>
    {
        public Flush(Connection connection)
        {
            // The session id reader is used for both the first and the third field; the count
            // between them is wrapped.
            super(connection, InputButtons.Endpoint.thinChatFlush, sessionIdReader, new Wrapped<Integer>(varIntReader), sessionIdReader);
        }
    }

    public static class MemberIsTyping extends MessageReaders.TripleReader<ByteArray, ByteArray, Integer>
    {
        public MemberIsTyping(Connection connection)
        {
            // Two session ids are followed by an int read with intReader, not
            // varIntReader.
            super(connection, InputButtons.Endpoint.thinChatMemberIsTyping, new Wrapped<ByteArray>(sessionIdReader), sessionIdReader, intReader);
        }
    }

    public static class Status extends MessageReaders.PairReader<ByteArray, ByteArray>
    {
        public Status(Connection connection)
        {
            super(connection, InputButtons.Endpoint.thinChatStatus, sessionIdReader, new Wrapped<ByteArray>(sessionIdReader));
        }
    }

    public static class DisableLink extends MessageReaders.TripleReader<Boolean, ByteArray, ByteArray>
    {
        public DisableLink(Connection connection)
        {
            super(connection, InputButtons.Endpoint.thinChatDisableLink, booleanReader, byteArrayReader, new Wrapped<ByteArray>(sessionIdReader));
        }
    }

    public static class Link extends MessageReaders.QuadrupleReader<String, ByteArray, String, ByteArray>
    {
        public Link(Connection connection)
        {
            super(connection, InputButtons.Endpoint.thinChatLink, stringReader, byteArrayReader, stringReader, new Wrapped<ByteArray>(sessionIdReader));
        }
    }

    public static class Formatted extends MessageReaders.QuintupleReader<Integer, Integer, String, ByteArray, Integer>
    {
        public Formatted(Connection connection)
        {
            // intReader reads both the second field and the wrapped fifth field.
            super(connection, InputButtons.Endpoint.thinChatFormatted, varIntReader, intReader, stringReader, new Wrapped<ByteArray>(sessionIdReader), new Wrapped<Integer>(intReader));
        }

        /**
         * Returning false opts this reader out of stale pruning.
         */
        @Override
        protected boolean pruneStale()
        {
            return false;
        }
    }
}
