/*
 * Decodes the payload of an incoming Message into zero to six typed values and fires them to the
 * listeners of a matching signal. Each reader keeps a Connection, an Endpoint and one ValueReader
 * per value. Its read(Message) wraps the payload in a single CompactInput, runs the value readers
 * over it in order, writes a debug line when pruneStale() allows, and fires only when every value
 * reader returned true. An IOException is logged and swallowed, so no signal fires and the caller
 * is not interrupted.
 */
package com.lantarex.android.reading;

import com.lantarex.android.protocol.reading.ValueReaders.ValueReader;
import com.lantarex.android.session.Connection;
import com.lantarex.android.session.InputButtons.Endpoint;
import com.lantarex.android.session.Message;
import com.lantarex.android.util.Logger;
import com.lantarex.android.util2.Box;
import com.lantarex.android.signal.BinarySignal;
import com.lantarex.android.signal.EmptySignal;
import com.lantarex.android.signal.QuaternarySignal;
import com.lantarex.android.signal.QuinarySignal;
import com.lantarex.android.signal.SenarySignal;
import com.lantarex.android.signal.TernarySignal;
import com.lantarex.android.signal.UnarySignal;
import com.lantarex.android.wire.CompactInput;

import java.io.IOException;

/**
 * Holds the reader classes; they differ only in how many values they decode and which signal arity
 * they extend.
 */
public class MessageReaders {

    /**
     * Lets a caller hand a Message to any reader without knowing how many values it decodes, and
     * learn which Endpoint that reader serves.
     */
    public interface Readable {

        /**
         * The implementations here return nothing and never throw a checked exception: a failed
         * decode is logged, and the only visible effect of success is a fire() on the signal.
         */
        public void read(Message m);

        /**
         * Each implementation returns the Endpoint given to its constructor, unchanged.
         */
        public Endpoint getEndpoint();
    }

    /**
     * Fires an empty signal for every message it is handed; the payload is never opened, so any
     * message routed here triggers the listeners.
     */
    static class PlainReader extends EmptySignal implements Readable {

        protected Connection connection;
        protected Endpoint endpoint;

        /**
         * Log tag, set once in the constructor from the runtime class.
         */
        protected String tag;

        public PlainReader(Connection connection, Endpoint endpoint) {
            this.connection = connection;
            this.endpoint = endpoint;
            // getClass() returns the runtime class, so a subclass logs under its own simple name
            // instead of PlainReader.
            this.tag = getClass().getSimpleName();
        }

        /**
         * m is not inspected. Only pruneStale() decides whether the debug line is written, and
         * fire() runs in every case.
         */
        public void read(Message m) {
            if (pruneStale()) {
                Logger.debug(tag, "Reading " + endpoint);
            }
            fire();
        }

        public Endpoint getEndpoint() {
            return endpoint;
        }

        /**
         * Hook for subclasses that changes only logging: returning false drops the debug line but
         * not the fire().
         */
        protected boolean pruneStale() {
            return true;
        }
    }

    /**
     * Base for a reader that decodes a single value with one ValueReader and fires it through a
     * UnarySignal. It is abstract but declares no abstract method, so a subclass only has to
     * exist; it need not override anything.
     */
    static abstract class SingleReader<PrimType1> extends UnarySignal<PrimType1> implements Readable {

        protected Connection connection;
        protected Endpoint endpoint;
        /**
         * Decodes the payload into the one value and also renders that value as text for the debug
         * log.
         */
        protected ValueReader<PrimType1> reader;

        protected String tag;

        @SuppressWarnings("unchecked")
        public SingleReader(Connection connection, Endpoint endpoint, ValueReader<PrimType1> reader) {
            this.connection = connection;
            this.endpoint = endpoint;
            this.reader = reader;
            // Taken from the runtime class, so the log names the concrete subclass rather than
            // SingleReader.
            this.tag = getClass().getSimpleName();
        }

        public void read(Message m) {
            // A new CompactInput per message means decoding always starts at the beginning of this
            // payload. No read position carries over from an earlier message.
            CompactInput b = new CompactInput(m.getPayload());
            // The Box is the output slot that reader.read fills. A fresh one per call keeps a
            // value from an earlier message from reaching describe() or fire().
            Box<PrimType1> value1 = new Box<PrimType1>();

            try {
                // A false result means the value could not be read, so nothing is fired.
                boolean success = reader.read(b, connection, value1);
                if (pruneStale()) {
                    // describe() is called whether or not the read succeeded, so on a false result
                    // it gets whatever the box holds after the failed attempt.
                    Logger.debug(tag, "Reading " + endpoint + " -----[[ " + reader.describe(value1.get()) + " ]]-----");
                }
                if (success) fire(value1.get());
            } catch (IOException e) {
                Logger.warn(tag, "Reading " + endpoint + " FAILED");
                Logger.debug(tag, e);
            }
        }

        @Override
        public Endpoint getEndpoint() {
            return endpoint;
        }

        /**
         * Same logging-only hook as in PlainReader. It is called after the decode, so it cannot
         * stop a read.
         */
        protected boolean pruneStale() {
            return true;
        }
    }

    /**
     * Decodes two consecutive values from one payload and fires them together through a
     * BinarySignal.
     */
    static class PairReader<PrimType1, PrimType2> extends BinarySignal<PrimType1, PrimType2> implements Readable {

        protected Connection connection;
        protected Endpoint endpoint;
        /**
         * Runs first on the shared input, so the order of the two readers must match the order of
         * the fields in the payload.
         */
        protected ValueReader<PrimType1> firstReader;
        protected ValueReader<PrimType2> secondReader;

        protected String tag;

        public PairReader(Connection connection, Endpoint endpoint, ValueReader<PrimType1> firstReader, ValueReader<PrimType2> secondReader) {
            this.connection = connection;
            this.endpoint = endpoint;
            this.firstReader = firstReader;
            this.secondReader = secondReader;
            this.tag = getClass().getSimpleName();
        }

        public void read(Message m) {
            // Both readers share this one input. The second starts where the first stopped, so
            // each must consume exactly its own field.
            CompactInput b = new CompactInput(m.getPayload());
            Box<PrimType1> value1 = new Box<PrimType1>();
            Box<PrimType2> value2 = new Box<PrimType2>();

            try {
                // && short-circuits. If firstReader returns false, secondReader is never called
                // and value2 stays as created. For example, first true and second false gives
                // success false, a debug line marked "partial", and no fire().
                boolean success = firstReader.read(b, connection, value1) && secondReader.read(b, connection, value2);
                // pruneStale() only decides whether the debug line is written, so overriding it can
                // quiet the log but never drops a message.
                if (pruneStale()) {
                    // On a partial read, describe() still runs for every field, including ones
                    // whose reader was never called.
                    Logger.debug(tag, "Reading " + (success ? "" : "partial ") + endpoint + " -----[[ " + firstReader.describe(value1.get()) + ", " + secondReader.describe(value2.get()) + " ]]-----");
                }
                // Only a full read fires: the boxes of the fields that were never read hold no
                // values for the listeners.
                if (success) fire(value1.get(), value2.get());
            } catch (IOException e) {
                // An exception from either reader lands here, and nothing fires even if the first
                // value was decoded.
                Logger.warn(tag, "Reading " + endpoint + " FAILED");
                Logger.debug(tag, e);
            }
        }

        @Override
        public Endpoint getEndpoint() {
            return endpoint;
        }

        /**
         * Returning false here silences only the debug line above.
         */
        protected boolean pruneStale() {
            return true;
        }
    }

    /**
     * Three-value form of PairReader, firing through a TernarySignal. The payload must hold the
     * fields in the order of the three readers.
     */
    static class TripleReader<PrimType1, PrimType2, PrimType3> extends TernarySignal<PrimType1, PrimType2, PrimType3> implements Readable {

        protected Connection connection;
        protected Endpoint endpoint;
        /**
         * Each reader consumes its field from the shared input before the next starts, so swapping
         * two readers of different widths shifts every later field.
         */
        protected ValueReader<PrimType1> firstReader;
        protected ValueReader<PrimType2> secondReader;
        protected ValueReader<PrimType3> thirdReader;

        protected String tag;

        public TripleReader(Connection connection, Endpoint endpoint, ValueReader<PrimType1> firstReader, ValueReader<PrimType2> secondReader, ValueReader<PrimType3> thirdReader) {
            this.connection = connection;
            this.endpoint = endpoint;
            this.firstReader = firstReader;
            this.secondReader = secondReader;
            this.thirdReader = thirdReader;
            this.tag = getClass().getSimpleName();
        }

        public void read(Message m) {
            // One input for all three readers, created fresh per message.
            CompactInput b = new CompactInput(m.getPayload());
            Box<PrimType1> value1 = new Box<PrimType1>();
            Box<PrimType2> value2 = new Box<PrimType2>();
            Box<PrimType3> value3 = new Box<PrimType3>();

            try {
                // The three readers run in order on one shared input. After a false, the rest are
                // skipped and nothing is fired, as in PairReader.
                boolean success = firstReader.read(b, connection, value1) && secondReader.read(b, connection, value2) && thirdReader.read(b, connection, value3);
                if (pruneStale()) {
                    // The "partial" marker is shown whenever any reader returned false. The fields
                    // after that point are described from boxes that no reader filled.
                    Logger.debug(tag, "Reading " + (success ? "" : "partial ") + endpoint + " -----[[ " + firstReader.describe(value1.get()) + ", " + secondReader.describe(value2.get()) + ", " + thirdReader.describe(value3.get()) + " ]]-----");
                }
                // A partial read, like an IOException above, skips this call.
                if (success) fire(value1.get(), value2.get(), value3.get());
            } catch (IOException e) {
                // Covers an IOException thrown by any of the three readers. It is logged but not
                // rethrown, so a bad message does not stop later ones.
                Logger.warn(tag, "Reading " + endpoint + " FAILED");
                Logger.debug(tag, e);
            }
        }

        @Override
        public Endpoint getEndpoint() {
            return endpoint;
        }

        protected boolean pruneStale() {
            return true;
        }
    }

    /**
     * Four-value form, firing through a QuaternarySignal. Field order in the payload must match
     * firstReader to fourthReader.
     */
    static class QuadrupleReader<PrimType1, PrimType2, PrimType3, PrimType4> extends QuaternarySignal<PrimType1, PrimType2, PrimType3, PrimType4> implements Readable {

        protected Connection connection;
        protected Endpoint endpoint;
        protected ValueReader<PrimType1> firstReader;
        protected ValueReader<PrimType2> secondReader;
        protected ValueReader<PrimType3> thirdReader;
        protected ValueReader<PrimType4> fourthReader;

        protected String tag;

        public QuadrupleReader(Connection connection, Endpoint endpoint, ValueReader<PrimType1> firstReader, ValueReader<PrimType2> secondReader, ValueReader<PrimType3> thirdReader, ValueReader<PrimType4> fourthReader) {
            this.connection = connection;
            this.endpoint = endpoint;
            this.firstReader = firstReader;
            this.secondReader = secondReader;
            this.thirdReader = thirdReader;
            this.fourthReader = fourthReader;
            this.tag = getClass().getSimpleName();
        }

        @SuppressWarnings("rawtypes")
		public void read(Message m) {
            // Shared by all four readers in sequence. It is rebuilt on every call, so nothing
            // decoded from one message affects the next.
            CompactInput b = new CompactInput(m.getPayload());
            Box<PrimType1> value1 = new Box<PrimType1>();
            Box<PrimType2> value2 = new Box<PrimType2>();
            Box<PrimType3> value3 = new Box<PrimType3>();
            Box<PrimType4> value4 = new Box<PrimType4>();

            try {
                // The four readers run in order on one shared input. After a false, the rest are
                // skipped and nothing is fired, as in PairReader.
                boolean success = firstReader.read(b, connection, value1) && secondReader.read(b, connection, value2) && thirdReader.read(b, connection, value3) && fourthReader.read(b, connection, value4);
                if (pruneStale()) {
                    // One line lists all four described values. It is built only when pruneStale()
                    // returns true, so the string work is skipped when a subclass silences it.
                    Logger.debug(tag, "Reading " + (success ? "" : "partial ") + endpoint + " -----[[ " + firstReader.describe(value1.get()) + ", " + secondReader.describe(value2.get()) + ", " + thirdReader.describe(value3.get()) + ", " + fourthReader.describe(value4.get()) + " ]]-----");
                }
                // A partial read, like an IOException above, skips this call.
                if (success) fire(value1.get(), value2.get(), value3.get(), value4.get());
            } catch (IOException e) {
                // A failure in any of the four readers ends the method here without firing.
                Logger.warn(tag, "Reading " + endpoint + " FAILED");
                Logger.debug(tag, e);
            }
        }

        @Override
        public Endpoint getEndpoint() {
            return endpoint;
        }

        protected boolean pruneStale() {
            return true;
        }
    }

    /**
     * Five-value form, firing through a QuinarySignal. The payload is decoded left to right by
     * firstReader through fifthReader.
     */
    static class QuintupleReader<PrimType1, PrimType2, PrimType3, PrimType4, PrimType5> extends QuinarySignal<PrimType1, PrimType2, PrimType3, PrimType4, PrimType5> implements Readable {

        protected Connection connection;
        protected Endpoint endpoint;
        protected ValueReader<PrimType1> firstReader;
        protected ValueReader<PrimType2> secondReader;
        protected ValueReader<PrimType3> thirdReader;
        protected ValueReader<PrimType4> fourthReader;
        protected ValueReader<PrimType5> fifthReader;

        protected String tag;

        public QuintupleReader(Connection connection, Endpoint endpoint, ValueReader<PrimType1> firstReader, ValueReader<PrimType2> secondReader, ValueReader<PrimType3> thirdReader, ValueReader<PrimType4> fourthReader, ValueReader<PrimType5> fifthReader) {
            this.connection = connection;
            this.endpoint = endpoint;
            this.firstReader = firstReader;
            this.secondReader = secondReader;
            this.thirdReader = thirdReader;
            this.fourthReader = fourthReader;
            this.fifthReader = fifthReader;
            this.tag = getClass().getSimpleName();
        }

        @SuppressWarnings("rawtypes")
		public void read(Message m) {
            // One cursor over the payload for all five readers.
            CompactInput b = new CompactInput(m.getPayload());
            Box<PrimType1> value1 = new Box<PrimType1>();
            Box<PrimType2> value2 = new Box<PrimType2>();
            Box<PrimType3> value3 = new Box<PrimType3>();
            Box<PrimType4> value4 = new Box<PrimType4>();
            Box<PrimType5> value5 = new Box<PrimType5>();

            try {
                // The five readers run in order on one shared input. After a false, the rest are
                // skipped and nothing is fired, as in PairReader.
                boolean success = firstReader.read(b, connection, value1) && secondReader.read(b, connection, value2) && thirdReader.read(b, connection, value3) && fourthReader.read(b, connection, value4) && fifthReader.read(b, connection, value5);
                if (pruneStale()) {
                    // Every field is described even after a partial read, using whatever its box
                    // holds at that point.
                    Logger.debug(tag, "Reading " + (success ? "" : "partial ") + endpoint + " -----[[ " + firstReader.describe(value1.get()) + ", " + secondReader.describe(value2.get()) + ", " + thirdReader.describe(value3.get()) + ", " + fourthReader.describe(value4.get()) + ", " + fifthReader.describe(value5.get()) + " ]]-----");
                }
                // A partial read, like an IOException above, skips this call.
                if (success) fire(value1.get(), value2.get(), value3.get(), value4.get(), value5.get());
            } catch (IOException e) {
                // Logged and swallowed like the other readers, so read() never throws to the
                // caller.
                Logger.warn(tag, "Reading " + endpoint + " FAILED");
                Logger.debug(tag, e);
            }
        }

        @Override
        public Endpoint getEndpoint() {
            return endpoint;
        }

        protected boolean pruneStale() {
            return true;
        }
    }

    /**
     * Six-value form, the widest here, firing through a SenarySignal. A message with more fields
     * than this has no matching reader in this class.
     */
    static class SextupleReader<PrimType1, PrimType2, PrimType3, PrimType4, PrimType5, PrimType6> extends SenarySignal<PrimType1, PrimType2, PrimType3, PrimType4, PrimType5, PrimType6> implements Readable {

        protected Connection connection;
        protected Endpoint endpoint;
        protected ValueReader<PrimType1> firstReader;
        protected ValueReader<PrimType2> secondReader;
        protected ValueReader<PrimType3> thirdReader;
        protected ValueReader<PrimType4> fourthReader;
        protected ValueReader<PrimType5> fifthReader;
        protected ValueReader<PrimType6> sixthReader;

        protected String tag;

        public SextupleReader(Connection connection, Endpoint endpoint, ValueReader<PrimType1> firstReader, ValueReader<PrimType2> secondReader, ValueReader<PrimType3> thirdReader, ValueReader<PrimType4> fourthReader, ValueReader<PrimType5> fifthReader, ValueReader<PrimType6> sixthReader) {
            this.connection = connection;
            this.endpoint = endpoint;
            this.firstReader = firstReader;
            this.secondReader = secondReader;
            this.thirdReader = thirdReader;
            this.fourthReader = fourthReader;
            this.fifthReader = fifthReader;
            this.sixthReader = sixthReader;
            this.tag = getClass().getSimpleName();
        }

        @SuppressWarnings("rawtypes")
		public void read(Message m) {
            // A single input consumed by six readers in turn. Each must stop exactly at the end of
            // its own field for the next one to line up.
            CompactInput b = new CompactInput(m.getPayload());
            Box<PrimType1> value1 = new Box<PrimType1>();
            Box<PrimType2> value2 = new Box<PrimType2>();
            Box<PrimType3> value3 = new Box<PrimType3>();
            Box<PrimType4> value4 = new Box<PrimType4>();
            Box<PrimType5> value5 = new Box<PrimType5>();
            Box<PrimType6> value6 = new Box<PrimType6>();

            try {
                // The six readers run in order on one shared input. After a false, the rest are
                // skipped and nothing is fired, as in PairReader.
                boolean success = firstReader.read(b, connection, value1) && secondReader.read(b, connection, value2) && thirdReader.read(b, connection, value3) && fourthReader.read(b, connection, value4) && fifthReader.read(b, connection, value5) && sixthReader.read(b, connection, value6);
                if (pruneStale()) {
                    // The log line lists all six described values in field order and is marked
                    // "partial" when any reader returned false.
                    Logger.debug(tag, "Reading " + (success ? "" : "partial ") + endpoint + " -----[[ " + firstReader.describe(value1.get()) + ", " + secondReader.describe(value2.get()) + ", " + thirdReader.describe(value3.get()) + ", " + fourthReader.describe(value4.get()) + ", " + fifthReader.describe(value5.get()) + ", " + sixthReader.describe(value6.get()) + " ]]-----");
                }
                // A partial read, like an IOException above, skips this call.
                if (success) fire(value1.get(), value2.get(), value3.get(), value4.get(), value5.get(), value6.get());
            } catch (IOException e) {
                // A failure in any of the six readers is reported under the concrete class's tag
                // with the endpoint, and no values reach the listeners.
                Logger.warn(tag, "Reading " + endpoint + " FAILED");
                Logger.debug(tag, e);
            }
        }

        @Override
        public Endpoint getEndpoint() {
            return endpoint;
        }

        /**
         * Subclasses may override this to quiet logging for this endpoint. Decoding and firing run
         * either way.
         */
        protected boolean pruneStale() {
            return true;
        }
    }

}
