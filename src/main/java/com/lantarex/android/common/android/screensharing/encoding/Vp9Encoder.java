package com.lantarex.android.common.android.screensharing.encoding;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.media.Image;

import com.lantarex.android.common.android.screensharing.ScreenFrame;
import com.lantarex.android.session.InputButtons.ScreenFormat;
import com.lantarex.android.session.events.FrameSink;
import com.lantarex.android.util.ByteArray;
import com.lantarex.android.util.Logger;

import java.nio.ByteBuffer;

/**
 * An Encoder for VP9.
 */
public class Vp9Encoder extends Encoder {
    /** Loads the native library implementing this encoder. */
    static {
        // Loaded once per class, before any native method can be called.
        System.loadLibrary("vp9_encoding");
    }

    /** Sequence number of the last sent frame. */
    private long frameCount = 0;

    /** Initial system time used to calculate the elapsed time of a frame. */
    private long startTimeMillis;

    /**
     * Creates a VP9 encoder.
     *
     * @param output {@link FrameSink} called when a frame has been encoded.
     */
    public Vp9Encoder(final FrameSink output) {
        super(output);
    }

    /** Native handle. */
    private long nativeHandle;

    @Override
    public EncoderType getType() {
        return EncoderType.VP9;
    }

    @Override
    protected void onSizeChanged(final ByteArray container) {
        // Closes any previous native context first, so only one context exists per encoder.
        release();

        // The context is created for the new frame size only. startTimeMillis restarts, so
        // timestamps count from this point.
        nativeHandle = nativeInit(frameSize.width, frameSize.height);
        startTimeMillis = System.currentTimeMillis();
    }

    /**
     * Format changes are ignored because frames are always sent as thinScreenFormat64.
     */
    @Override
    protected void onFormatChanged(final ByteArray container) {
        // Nothing to do for VP9.
    }

    @Override
    public void release() {
        // A zero handle means there is no context. Zeroing it afterwards makes repeated calls,
        // such as from finalize after an explicit release, close the context only once.
        if (nativeHandle != 0) {
            nativeClose(nativeHandle);
        }
        nativeHandle = 0;
        startTimeMillis = 0;
    }

    @Override
    protected void encodeFrame(final ByteArray container, final ScreenFrame frame,
            final boolean frameHasUpdates, final boolean resetVp9Frame) {
        final ByteBuffer encodedFrame;
        final Object frameData = frame.data;
        if (frameData instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) frameData;
            // Timestamps are milliseconds elapsed since the last size change.
            encodedFrame = nativeEncodeBitmap(nativeHandle, System.currentTimeMillis()
                    - startTimeMillis, bitmap, frame.size.width, frame.size.height,
                    frame.mirror, frame.rotation);
        }
        else if (frameData instanceof ByteBuffer) {
            ByteBuffer rgba = (ByteBuffer) frameData;
            final PixelFormat info = new PixelFormat();
            PixelFormat.getPixelFormatInfo(PixelFormat.RGBA_8888, info);
            // The stride is the buffer width times 4 bytes of RGBA_8888.
            encodedFrame = nativeEncodeRgba(nativeHandle, System.currentTimeMillis()
                    - startTimeMillis, rgba, frame.size.width * info.bytesPerPixel,
                    frame.src.width, frame.src.height,
                    frame.size.width, frame.size.height, frame.mirror, frame.rotation);
        }
        else if (frameData instanceof byte[]) {
            // A byte array is always treated as NV21 data.
            byte [] nv21 = (byte[]) frameData;
            encodedFrame = nativeEncodeNv21(nativeHandle, System.currentTimeMillis()
                    - startTimeMillis, nv21, frame.src.width, frame.src.height,
                    frame.size.width, frame.size.height, frame.mirror, frame.rotation);
        }
        else if (frameData instanceof Image) {
            Image image = (Image) frameData;
            final int format = image.getFormat();
            if (format == ImageFormat.YV12) {
                // Planes 0, 1 and 2 are passed as Y, U and V, each with its own row stride.
                final Image.Plane planeY = image.getPlanes()[0];
                final Image.Plane planeU = image.getPlanes()[1];
                final Image.Plane planeV = image.getPlanes()[2];

                encodedFrame = nativeEncodeYv12(nativeHandle,
                        System.currentTimeMillis() - startTimeMillis,
                        planeY.getBuffer(), planeY.getRowStride(),
                        planeU.getBuffer(), planeU.getRowStride(),
                        planeV.getBuffer(), planeV.getRowStride(),
                        frame.src.width, frame.src.height, frame.size.width, frame.size.height,
                        frame.mirror, frame.rotation);
            }
            else if (format == PixelFormat.RGBA_8888) {
                final Image.Plane plane = image.getPlanes()[0]; // RGBA packed as a single plane.
                ByteBuffer planeBuffer = plane.getBuffer();
                // The row stride can include padding, so it is passed separately from the widths.
                final int planeRowStrideBytes = image.getPlanes()[0].getRowStride();
                encodedFrame = nativeEncodeRgba(nativeHandle,
                        System.currentTimeMillis() - startTimeMillis, planeBuffer,
                        planeRowStrideBytes, frame.src.width, frame.src.height,
                        frame.size.width, frame.size.height, frame.mirror, frame.rotation);
            }
            else {
                Logger.warn(this, "Unsupported Image format: " + image.getFormat()
                        + ", ImageFormat.YV12 (" + ImageFormat.YV12 + ") or PixelFormat.RGBA_8888 ("
                        + PixelFormat.RGBA_8888 + ") required.");
                return;
            }
        }
        else {
            Logger.warn(this, "Unsupported imageData type: " + frameData.getClass().getSimpleName());
            return;
        }
        // If no encoded data is returned, nothing is sent and frameCount stays unchanged.
        if (encodedFrame == null) {
            return;
        }

        // ++frameCount numbers the sent frames starting at 1.
        output.sendFrame(container, 0, 0, frame.size.width, frame.size.height, ScreenFormat.thinScreenFormat64,
                encodedFrame, ++frameCount);
    }

    // Native methods
    /**
     * Initializes the VP9 encoder.
     *
     * @return A long integer corresponding to a pointer to the internal context structure of
     *         the VP9 encoder.
     */
    private static native long nativeInit(int width, int height);

    /**
     * Closes the VP9 encoder.
     *
     * @param ctxPointer A long integer corresponding to a pointer to the internal context
     *                   structure of the VP9 encoder.
     */
    private static native void nativeClose(long ctxPointer);

    /**
     * Encodes one frame.
     *
     * @param ctxPointer A long integer corresponding to a pointer to the internal context
     *                   structure of the VP9 encoder.
     * @param timeMillis Elapsed time in milliseconds.
     * @param rgbaBuffer Screen bitmap in RGBA format.
     * @param rowStrideBytes Row stride in bytes.
     * @param originalWidth Raw frame width.
     * @param originalHeight Raw frame height.
     * @param frameWidth Scaled frame width.
     * @param frameHeight Scaled frame height.
     * @param flipped True to flip the frame.
     * @param rotation Rotation to apply.
     */
    private static native ByteBuffer nativeEncodeRgba(long ctxPointer,
            long timeMillis, ByteBuffer rgbaBuffer, int rowStrideBytes,
            int originalWidth, int originalHeight, int frameWidth, int frameHeight, boolean flipped, int rotation);

    /**
     * Encodes one frame.
     *
     * @param ctxPointer A long integer corresponding to a pointer to the internal context
     *                   structure of the VP9 encoder.
     * @param timeMillis Elapsed time in milliseconds.
     * @param bitmap Screen bitmap.
     * @param frameWidth Frame width.
     * @param frameHeight Frame height.
     * @param flipped True to flip the frame.
     * @param rotation Rotation to apply.
     */
    private static native ByteBuffer nativeEncodeBitmap(long ctxPointer,
            long timeMillis, Bitmap bitmap, int frameWidth, int frameHeight, boolean flipped, int rotation);


    /**
     * Encodes one frame in YV12 format
     *
     * @param ctxPointer A long integer corresponding to a pointer to the internal context
     *                   structure of the VP9 encoder.
     * @param timeMillis Elapsed time in milliseconds.
     * @param bufferY Y plane source buffer.
     * @param linesizeY_bytes Number of bytes in each line of the Y plane.
     * @param bufferU U plane source buffer.
     * @param linesizeU_bytes Number of bytes in each line of the U plane.
     * @param bufferV V plane source buffer.
     * @param linesizeV_bytes Number of bytes in each line of the V plane.
     * @param originalWidth Raw frame width.
     * @param originalHeight Raw frame height.
     * @param frameWidth Scaled frame width.
     * @param frameHeight Scaled frame height.
     * @param flipped True to flip the frame.
     * @param rotation Rotation to apply.
     */
    private static native ByteBuffer nativeEncodeYv12(long ctxPointer,
            long timeMillis, ByteBuffer bufferY, int linesizeY_bytes,
            ByteBuffer bufferU, int linesizeU_bytes, ByteBuffer bufferV, int linesizeV_bytes,
            int originalWidth, int originalHeight, int frameWidth, int frameHeight,
            boolean flipped, int rotation);

    /**
     * Encodes one frame in NV21 format
     *
     * @param ctxPointer A long integer corresponding to a pointer to the internal context
     *                   structure of the VP9 encoder
     * @param timeMillis Elapsed time in milliseconds
     * @param bufferY_U NV21 frame data.
     * @param originalWidth Raw frame width
     * @param originalHeight Raw frame height
     * @param frameWidth Scaled frame width
     * @param frameHeight Scaled frame height
     * @param flipped true to flip the frame
     * @param rotation Rotation to apply.
     */
    private static native ByteBuffer nativeEncodeNv21(long ctxPointer,
                                                      long timeMillis, byte[] bufferY_U,
                                                      int originalWidth, int originalHeight, int frameWidth, int frameHeight,
                                                      boolean flipped, int rotation);
}
