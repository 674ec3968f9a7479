package com.lantarex.android.common.android.screensharing.encoding;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.Image;

import com.lantarex.android.common.android.screensharing.ScreenFrame;
import com.lantarex.android.session.events.FrameSink;
import com.lantarex.android.util.ByteArray;
import com.lantarex.android.util.ByteConstants;
import com.lantarex.android.util.Logger;
import com.lantarex.android.util.geometry.Dimensions;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.LongBuffer;
import java.util.Arrays;
import java.util.zip.Deflater;

/**
 * An encoder for the NSTV format.
 */
public class NstvEncoder extends Encoder {
    /**
     * Loads the native encoder library and initializes the CRC lookup table.
     */
    static {
        // The library must be loaded before nativeInitCrc runs, because that native method lives
        // in it; swapping these two lines fails class initialization.
        System.loadLibrary("nstv_encoding");
        nativeInitCrc();
    }

    /**
     * Blocks are 64x64 pixels. Only the last column and the last row can be smaller, and they are
     * never empty.
     */
    private static final int BLOCK_SIZE = 64;

    /**
     * The number of blocks in the frame, used for iterating.
     */
    private final Dimensions blockCount = new Dimensions( 0, 0 );

    /**
     * Temporary storage for blocks when copying them to compress and send blocks to the sender.
     */
    private byte[] blockBuffer = ByteConstants.EMPTY_BYTES;

    /**
     * Storage for the hashes after a block is encoded.
     */
    private LongBuffer hashes;

    /**
     * Storage for the reference hashes to the previous frame.
     */
    private LongBuffer lastHashes;

    /**
     * A sequence number for frames sent as a single block.
     */
    private long frameSequence = 0;

    /**
     * Creates an NSTV encoder.
     */
    public NstvEncoder(FrameSink output) {
        super(output);
    }

    /**
     * Allocates the hash buffer of the previous frame, one hash per block.
     */
    private void allocateHashes() {
        // Every direct buffer starts zero-filled, so after this call any block whose hash is not
        // zero counts as changed and is sent again. The buffer is direct and in native order
        // because it is swapped with hashes, which native code writes.
        final int hashCount = blockCount.width * blockCount.height;
        final int bufferSize = hashCount * Long.BYTES;
        lastHashes = ByteBuffer.allocateDirect(bufferSize).order(ByteOrder.nativeOrder()).asLongBuffer();
    }

    @Override
    public EncoderType getType() {
        return EncoderType.NSTV;
    }

    @Override
    protected void release() {
        // Nothing to release.
    }

    @Override
    protected void onSizeChanged(ByteArray container) {
        // Ceiling division, so a partial edge block still counts. For example, a width of 1080
        // gives (1080 + 63) / 64 = 17 blocks.
        blockCount.width = (frameSize.width + BLOCK_SIZE - 1) / BLOCK_SIZE;
        blockCount.height = (frameSize.height + BLOCK_SIZE - 1) / BLOCK_SIZE;

        // Holds the whole frame as raw bytes in the current screen format, laid out block after
        // block.
        blockBuffer = new byte[frameSize.width * frameSize.height * screenFormat.getBytesPerPixel()];
        // Resets the reference hashes, so the first frame after a resize sends every block.
        allocateHashes();

        final int hashCount = blockCount.width * blockCount.height;
        final int bufferSize = hashCount * Long.BYTES;
        // Must hold as many hashes as lastHashes, because the two buffers are swapped after each
        // multi-block frame.
        hashes = ByteBuffer.allocateDirect(bufferSize).order(ByteOrder.nativeOrder()).asLongBuffer();
    }

    @Override
    protected void onFormatChanged(ByteArray container) {
        // The bytes per pixel may change with the format, so the buffer is resized and all blocks
        // are marked as changed again.
        blockBuffer = new byte[this.frameSize.width * this.frameSize.height * screenFormat.getBytesPerPixel()];
        allocateHashes();
        output.reset(container);
    }

    @Override
    public void encodeFrame(ByteArray container, ScreenFrame frame, boolean multiBlock,
            boolean newBaseline) {
        final FrameSink.FrameData frameData = output.getFrameData(container);
        // A new baseline drops the reference hashes, so every block of this frame counts as
        // changed.
        if (newBaseline) {
            allocateHashes();
            frameData.reset();
        }
        if (multiBlock) {
            encodeChangedBlocks(container, frameData, frame);
        }
        else {
            // Here imageData must be a ByteBuffer, because the single-block path casts it without
            // checking.
            updateSize(container, frame);
        }
    }

    /**
     * Encodes the frame as blocks. The native code copies the pixels into the block buffer and
     * computes a hash for each block. Every block whose hash differs from the previous frame is
     * sent as a reference if the frame data already knows the hash, otherwise it is compressed
     * and sent together with its hash.
     *
     * @param container Container passed on to the frame sink.
     * @param frameData The data the frame sink has for the current NSTV frame.
     * @param frame The actual frame of the screen.
     */
    private void encodeChangedBlocks(ByteArray container,
            FrameSink.FrameData frameData, ScreenFrame frame) {
        final Object imageData = frame.data;

        if (imageData instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) imageData;

            nativeEncodeBlocksBitmap(screenFormat.getFormatId(), blockBuffer, bitmap, frame.size.width, frame.size.height,
                    blockCount.width, blockCount.height, hashes, BLOCK_SIZE, frame.mirror, frame.rotation);
        }
        else if (imageData instanceof ByteBuffer) {
            ByteBuffer bb = (ByteBuffer) imageData;
            // RGBA_8888 is 4 bytes per pixel, so a buffer 1088 pixels wide gives a stride of 4352
            // bytes. The buffer width can exceed the source width.
            final PixelFormat info = new PixelFormat();
            PixelFormat.getPixelFormatInfo(PixelFormat.RGBA_8888, info);

            final int screenFormatInt = screenFormat.getFormatId();
            final int screenStrideBytes = frame.size.width * info.bytesPerPixel;

            nativeEncodeBlocksRgba(screenFormatInt, blockBuffer,
                    bb, screenStrideBytes, frame.src.width, frame.src.height, frame.size.width, frame.size.height,
                    blockCount.width, blockCount.height, hashes, BLOCK_SIZE, frame.mirror, frame.rotation);
        }
        else if (imageData instanceof Image) {
            Image image = (Image) imageData;
            if (image.getFormat() != PixelFormat.RGBA_8888) {
                Logger.warn(this, "Unsupported Image format: "
                        + image.getFormat() + ", PixelFormat.RGBA_8888 ("
                        + PixelFormat.RGBA_8888 + ") required.");
                // Returning here skips the hash swap, so the next frame is still compared against
                // the last frame that was encoded.
                return;
            }

            final Image.Plane plane = image.getPlanes()[0]; // RGBA packed as a single plane.

            final int screenFormatInt = screenFormat.getFormatId();
            // The plane supplies its own row stride, which can include padding past the pixel
            // data.
            final int screenStrideBytes = plane.getRowStride();

            nativeEncodeBlocksRgba(screenFormatInt, blockBuffer,
                    plane.getBuffer(), screenStrideBytes, frame.src.width, frame.src.height,
                    frame.size.width, frame.size.height, blockCount.width, blockCount.height, hashes, BLOCK_SIZE,
                    frame.mirror, frame.rotation);
        }
        else {
            Logger.warn(this, "Unsupported imageData type: " + imageData.getClass().getSimpleName());
            return;
        }

        // Size of the edge blocks. A height of 1080 gives 1080 - 16 * 64 = 56, and a height of
        // 1024 gives a full 64.
        final int lastBlockY = frame.size.height - (blockCount.height - 1) * BLOCK_SIZE;
        final int lastBlockX = frame.size.width - (blockCount.width - 1) * BLOCK_SIZE;

        Deflater deflater = new Deflater( Deflater.BEST_SPEED );
        // Sized for the raw bytes of one full block (64 * 64 = 4096 pixels).
        byte[] compressedBuffer = new byte[4096 * screenFormat.getBytesPerPixel()];
        int i = 0;
        int x = 0;
        int y = 0;
        int width = 0;
        int height = 0;
        int bufferOffset = 0;

        // Block indices are 1-based, so pixel offsets use (x - 1) and (y - 1).
        for (y = 1; y <= blockCount.height; y++) {
            height = (y == blockCount.height) ? lastBlockY : BLOCK_SIZE;
            for (x = 1; x <= blockCount.width; x++) {
                width = (x == blockCount.width) ? lastBlockX : BLOCK_SIZE;
                // An edge block 56 wide and 64 tall at 2 bytes per pixel takes 7168 bytes; a full
                // block at that rate takes 8192.
                int numPixelsOfDataByte = width * height * screenFormat.getBytesPerPixel();
                final long hashValue = hashes.get( i );
                if (hashValue != lastHashes.get( i )) {
                    // A known hash is sent as a reference instead of pixel data, as its decimal
                    // string.
                    if (!frameData.isHashKnown( hashValue )) {
                        deflater.setInput( blockBuffer, bufferOffset, numPixelsOfDataByte );
                        deflater.finish();
                        int compressedLength = deflater.deflate( compressedBuffer );
                        while (!deflater.finished()) {
                            compressedBuffer = Arrays.copyOf( compressedBuffer, compressedBuffer.length * 2 );
                            compressedLength += deflater.deflate( compressedBuffer, compressedLength,
                                    compressedBuffer.length - compressedLength );
                        }
                        // The reset lets the same Deflater compress the next block independently.
                        deflater.reset();

                        output.sendBlock(container,
                                (x - 1) * BLOCK_SIZE,
                                (y - 1) * BLOCK_SIZE,
                                width,
                                height,
                                screenFormat,
                                compressedBuffer,
                                compressedLength,
                                hashValue
                        );
                    }
                    else {
                        output.sendBlockReference(
                                (x - 1) * BLOCK_SIZE,
                                (y - 1) * BLOCK_SIZE,
                                Long.toString( hashValue ),
                                container
                        );
                    }
                }
                // Offset and index advance for unchanged blocks too; otherwise the later blocks
                // would read the wrong bytes and hashes.
                bufferOffset += numPixelsOfDataByte;
                ++i;
            }
        }

        deflater.end();

        // swap the change detector buffers and keep track of the last blocks
        final LongBuffer temp = lastHashes;
        // This frame's hashes become the reference, and the old reference buffer is reused for the
        // next frame's hashes.
        lastHashes = hashes;
        hashes = temp;
    }

    /**
     * Encodes the whole frame as a single compressed block covering the frame size.
     *
     * @param container Container passed on to the frame sink.
     * @param frame The actual frame of the screen.
     */
    private void updateSize(ByteArray container, ScreenFrame frame) {
        final PixelFormat info = new PixelFormat();
        PixelFormat.getPixelFormatInfo(PixelFormat.RGBA_8888, info);

        // The stride comes from bufferSize, not from sourceSize, in the same way as the
        // multi-block RGBA path.
        nativeEncodeBlockRgba(screenFormat.getFormatId(), blockBuffer,
                (ByteBuffer) frame.data, frame.size.width * info.bytesPerPixel,
                frame.src.width, frame.src.height, frame.size.width, frame.size.height, frame.mirror, frame.rotation);

        Deflater deflater = new Deflater( Deflater.BEST_SPEED );
        // The whole buffer is compressed, so its size must equal the current frame size times the
        // bytes per pixel.
        deflater.setInput( blockBuffer );
        deflater.finish();
        int compressedLength = 0;
        // The output buffer is as large as the raw frame.
        byte[] compressedData = new byte[frameSize.width * frameSize.height * screenFormat.getBytesPerPixel()];
        compressedLength = deflater.deflate( compressedData );
        while (!deflater.finished()) {
            compressedData = Arrays.copyOf( compressedData, compressedData.length * 2 );
            compressedLength += deflater.deflate( compressedData, compressedLength,
                    compressedData.length - compressedLength );
        }
        deflater.end();

        output.sendBlock(container, 0, 0, frameSize.width, frameSize.height,
                screenFormat, compressedData, compressedLength, ++frameSequence);
    }

    // Native methods
    /**
     * Initializes the CRC lookup table used for calculating a block hash for change detection.
     */
    private static native void nativeInitCrc();

    /**
     * Copies one frame from a bitmap into the block buffer and computes the block hashes.
     *
     * @param screenFormatInt The format in which the buffer is stored.
     * @param blockBuffer Buffer to copy the frame into. Contains the whole screen.
     * @param bitmap Screen bitmap.
     * @param frameWidth Width of the frame in pixels.
     * @param frameHeight Height of the frame in pixels.
     * @param numBlocksWidth Number of blocks that fit horizontally into the frame.
     * @param numBlocksHeight Number of blocks that fit vertically into the frame.
     * @param blockHash Hash storage for each block.
     * @param blockSize The NSTV block size in pixels (block width and block height are equal).
     * @param flipped True if the image should be flipped.
     * @param rotation The rotation to apply to the image.
     */
    private static native void nativeEncodeBlocksBitmap(int screenFormatInt, byte[] blockBuffer,
            Bitmap bitmap, int frameWidth, int frameHeight, int numBlocksWidth, int numBlocksHeight,
            LongBuffer blockHash, int blockSize, boolean flipped, int rotation);

    /**
     * Copies one frame from RGBA data into the block buffer and computes the block hashes.
     *
     * @param screenFormatInt The format in which the buffer is stored.
     * @param blockBuffer Buffer to copy the frame into. Contains the whole screen.
     * @param rgbaBuffer Screen bitmap in RGBA format.
     * @param rowStrideInBytes Row stride in bytes.
     * @param sourceWidthPx Width of the source frame in pixels.
     * @param sourceHeightPx Height of the source frame in pixels.
     * @param destWidthPx Width of the output frame in pixels.
     * @param destHeightPx Height of the output frame in pixels.
     * @param numBlocksWidth Number of blocks that fit horizontally into the frame.
     * @param numBlocksHeight Number of blocks that fit vertically into the frame.
     * @param blockHash Hash storage for each block.
     * @param blockSize The NSTV block size in pixels (block width and block height are equal).
     * @param flipped True if the image should be flipped.
     * @param rotation The rotation to apply to the image.
     */
    private static native void nativeEncodeBlocksRgba(final int screenFormatInt,
        final byte[] blockBuffer, final ByteBuffer rgbaBuffer, final int rowStrideInBytes,
        final int sourceWidthPx, final int sourceHeightPx, final int destWidthPx, final int destHeightPx,
        final int numBlocksWidth, final int numBlocksHeight, final LongBuffer blockHash,
        final int blockSize, final boolean flipped, final int rotation);

    /**
     * Copies the whole frame into the buffer as a single block.
     *
     * @param outputFormatInt The format in which the buffer is stored.
     * @param segmentsArray Buffer to copy the frame into.
     * @param rgbaBuffer Screen bitmap RGBA data.
     * @param rowStrideInBytes Row stride in bytes.
     * @param sourceWidthPx Width of the source frame in pixels.
     * @param sourceHeightPx Height of the source frame in pixels.
     * @param destWidthPx Width of the output frame in pixels.
     * @param destHeightPx Height of the output frame in pixels.
     * @param flipped True if the image should be flipped.
     * @param rotation The rotation to apply to the image.
     */
    private static native void nativeEncodeBlockRgba(int outputFormatInt, byte[] segmentsArray,
        ByteBuffer rgbaBuffer, int rowStrideInBytes, int sourceWidthPx, int sourceHeightPx,
        int destWidthPx, int destHeightPx, boolean flipped, int rotation);
}
