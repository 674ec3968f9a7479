package com.lantarex.android.common.android.screensharing.encoding;

import com.lantarex.android.common.android.screensharing.ScreenFrame;
import com.lantarex.android.session.InputButtons.ScreenFormat;
import com.lantarex.android.session.events.FrameSink;
import com.lantarex.android.util.ByteArray;
import com.lantarex.android.util.geometry.Dimensions;

/**
 * The base class of all encoders.
 */
public abstract class Encoder {
    /**
     * Encoding used by the encoders.
     */
    public enum EncoderType {
        /**
         * The NSTV encoding, based on blocks.
         */
        NSTV,

        /**
         * The VP9 video encoding.
         */
        VP9
    }

    /**
     * The current screen format for the frame.
     */
    protected ScreenFormat screenFormat = ScreenFormat.thinScreenFormat16z;

    /**
     * The frameSize of the frame, which must be set before first use.
     */
    protected Dimensions frameSize = new Dimensions( 0, 0 );

    /**
     * The FrameSink to use for creating messages to send.
     */
    protected FrameSink output;

    /**
     * Creates the base of the encoder.
     */
    Encoder(FrameSink output) {
        this.output = output;
    }

    /**
     * Checks if there's a change in the screen size. If yes the new size is sent, the frame sink is
     * reset, frameSize is updated and the encoder is notified.
     *
     * @param container Container passed on to the frame sink.
     * @param frame The actual frame of the screen.
     */
    private void updateSize(ByteArray container, ScreenFrame frame) {
        // On a size change, the size is sent first and the sink is reset before the subclass
        // reallocates.
        if (!this.frameSize.equals( frame.size )) {
            this.output.sendSize( frame.size.width, frame.size.height, container );
            this.output.reset(container);
            // frameSize now holds a copy of the frame's Dimensions. It is set before
            // onSizeChanged because subclasses read it there.
            this.frameSize = new Dimensions( frame.size.width, frame.size.height );
            onSizeChanged(container);
        }
    }

    /**
     * Updates the screen format. If the format was changed the encoder is notified.
     *
     * @param container Container passed on to the frame sink.
     * @param newScreenFormat The new format for the screen image.
     */
    private void updateFormat(ByteArray container, ScreenFormat newScreenFormat) {
        // Identity comparison. The field is updated before the callback because subclasses read it
        // there.
        if (this.screenFormat != newScreenFormat) {
            this.screenFormat = newScreenFormat;
            onFormatChanged(container);
        }
    }

    /**
     * Updates size and format if needed and encodes the frame.
     *
     * @param container Container passed on to the frame sink.
     * @param frame The actual frame of the screen.
     * @param multiBlock Passed on to the encoder as the first flag.
     * @param screenFormat The new format for the screen image.
     * @param newBaseline Passed on to the encoder as the second flag.
     */
    public void encode(ByteArray container, ScreenFrame frame, boolean multiBlock,
            ScreenFormat screenFormat, boolean newBaseline) {
        // Size is updated before format, so onFormatChanged sees the new frameSize. A change of
        // both in one call reallocates NSTV buffers twice.
        updateSize(container, frame);
        updateFormat(container, screenFormat);
        // The two flags are positional; each subclass gives them its own meaning.
        encodeFrame(container, frame, multiBlock, newBaseline);
    }

    /**
     * Returns the encoding used by this encoder.
     */
    public abstract EncoderType getType();

    /**
     * Encodes the screen frame.
     *
     * @param container Container passed on to the frame sink.
     * @param frame The actual frame of the screen.
     * @param frameHasUpdates First encoder specific flag.
     * @param vp9SendEmptyBlocks Second encoder specific flag.
     */
    protected abstract void encodeFrame(ByteArray container, ScreenFrame frame,
            boolean frameHasUpdates, boolean vp9SendEmptyBlocks);

    /**
     * Called when the screen frameSize is changed.
     *
     * @param container Container passed on to the frame sink.
     */
    protected abstract void onSizeChanged(ByteArray container);

    /**
     * Called when the screen format is changed.
     *
     * @param container Container passed on to the frame sink.
     */
    protected abstract void onFormatChanged(ByteArray container);

    /**
     * Releases resources held by the encoder.
     */
    protected abstract void release();

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Acts as a last resort when release was never called. Subclasses must tolerate release
        // running more than once.
        release();
    }
}
