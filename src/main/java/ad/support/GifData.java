/*
 * Reads the whole stream into data, then decode walks it with the pos cursor: the header and
 * global palette first, then each extension and image block in turn. Every image is LZW-decoded,
 * drawn onto one shared canvas and copied out as a full-size Bitmap frame, and then the canvas is
 * disposed of as that image's graphic control block asked. read sets frameCount from the frames
 * collected.
 */
package ad.support;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

/**
 * Decodes an animated GIF into full-size frames with their delays. read answers 0 when decoded,
 * 1 when the data is not a GIF it can read, 2 when the stream could not be read.
 */
public class GifData {

    /** One decoded frame and its delay in milliseconds. */
    public static class Frame {
        public final Bitmap image;
        public final int delay;

        public Frame(Bitmap image, int delay) {
            this.image = image;
            this.delay = delay;
        }
    }

    public final Vector<Frame> frames = new Vector<>();
    public int frameCount;
    /** The delay of the frame on show, set by its animator. */
    public int delay;
    public int width;
    public int height;

    /**
     * data and pos are the decoder's cursor; u8, u16, colorTable, skipBlocks and lzw all advance
     * pos, so they must be called in the file's byte order.
     */
    public byte[] data;
    public int pos;

    public int read(InputStream in) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
            data = bytes.toByteArray();
        } catch (IOException e) {
            return 2;
        }
        try {
            decode();
        } catch (RuntimeException e) {
            return 1;
        }
        frameCount = frames.size();
        // A valid header with no image block still answers 1.
        return frameCount == 0 ? 1 : 0;
    }

    public Bitmap getFrame(int index) {
        return index >= 0 && index < frameCount ? frames.get(index).image : null;
    }

    int u8() {
        return data[pos++] & 0xff;
    }

    int u16() {
        // Little-endian: the bytes 0x40, 0x01 give 0x140, which is 320.
        return u8() | (u8() << 8);
    }

    int[] colorTable(int size) {
        int[] table = new int[size];
        // Each entry is three bytes, red, green and blue, made opaque with alpha 0xff.
        for (int i = 0; i < size; i++) table[i] = 0xff000000 | (u8() << 16) | (u8() << 8) | u8();
        return table;
    }

    void skipBlocks() {
        // A chain of sub-blocks: a size byte and then that many bytes, ended by a size of 0.
        for (int size; (size = u8()) != 0; ) pos += size;
    }

    void decode() {
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') throw new IllegalArgumentException("not a GIF");
        // Skips the six-byte signature and version, so the logical screen width and height come
        // next.
        pos = 6;
        width = u16();
        height = u16();
        int packed = u8();
        // Skips the background color index and the pixel aspect ratio.
        pos += 2;
        // The table has 2 << n entries: n = 7 gives 256, and n = 0 gives 2.
        int[] global = (packed & 0x80) != 0 ? colorTable(2 << (packed & 7)) : null;
        int[] canvas = new int[width * height];
        int frameDelay = 100;
        int transparent = -1;
        int disposal = 0;
        while (pos < data.length) {
            int block = u8();
            if (block == 0x3B) break;
            if (block == 0x21) {
                int label = u8();
                // Graphic control extension: block size, flags, delay, transparent index and
                // terminator. Its values apply only to the next image and are reset after it.
                if (label == 0xF9) {
                    u8();
                    int flags = u8();
                    disposal = (flags >> 2) & 7;
                    // The delay is in hundredths of a second, so 5 becomes 50 ms, and 0 or 1 are
                    // raised to the 20 ms floor.
                    frameDelay = Math.max(u16() * 10, 20);
                    int index = u8();
                    transparent = (flags & 1) != 0 ? index : -1;
                    u8();
                } else {
                    skipBlocks();
                }
            } else if (block == 0x2C) {
                int left = u16(), top = u16(), w = u16(), h = u16();
                int flags = u8();
                // A local palette replaces the global one for this image only.
                int[] colors = (flags & 0x80) != 0 ? colorTable(2 << (flags & 7)) : global;
                byte[] pixels = lzw(w * h);
                // Disposal 3 restores the canvas to what it was before this image, so the canvas
                // is copied before drawing.
                int[] before = disposal == 3 ? canvas.clone() : null;
                draw(canvas, pixels, colors, transparent, left, top, w, h, (flags & 0x40) != 0);
                // Each frame is the whole canvas after drawing, so a partial image builds on what
                // earlier frames left.
                frames.add(new Frame(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888), frameDelay));
                // Disposal 2 clears this image's rectangle, clipped to the canvas, to transparent
                // before the next image.
                if (disposal == 2) {
                    for (int y = top; y < Math.min(top + h, height); y++) {
                        Arrays.fill(canvas, y * width + left, y * width + Math.min(left + w, width), 0);
                    }
                } else if (before != null) {
                    canvas = before;
                }
                transparent = -1;
                disposal = 0;
            } else {
                throw new IllegalArgumentException("unknown block " + block);
            }
        }
    }

    /**
     * Copies one image's color indexes into the canvas at left and top. Pixels off the canvas,
     * pixels with the transparent index and indexes past the palette leave the canvas as it was.
     */
    void draw(int[] canvas, byte[] pixels, int[] colors, int transparent, int left, int top, int w, int h, boolean interlaced) {
        int[] passStart = {0, 4, 2, 1};
        int[] passStep = {8, 8, 4, 2};
        int pass = 0, line = 0;
        for (int row = 0; row < h; row++) {
            int y = row;
            if (interlaced) {
                // Interlaced rows arrive in four passes: rows 0, 8, 16 and so on, then 4, 12 and
                // so on, then 2, 6 and so on, then the odd rows. With h = 10, source rows land on
                // rows 0, 8, 4, 2, 6, 1, 3, 5, 7 and 9.
                while (line >= h) {
                    pass++;
                    line = passStart[pass];
                }
                y = line;
                line += passStep[pass];
            }
            if (top + y >= height) continue;
            for (int x = 0; x < w && left + x < width; x++) {
                int index = pixels[row * w + x] & 0xff;
                if (index != transparent && colors != null && index < colors.length) canvas[(top + y) * width + left + x] = colors[index];
            }
        }
    }

    /** Decodes the image's LZW data into one color index per pixel. */
    byte[] lzw(int count) {
        // The image's sub-blocks are joined into one array first, so a code can span a block
        // border.
        int minSize = u8();
        ByteArrayOutputStream blocks = new ByteArrayOutputStream();
        for (int size; (size = u8()) != 0; pos += size) blocks.write(data, pos, size);
        byte[] in = blocks.toByteArray();
        byte[] out = new byte[count];
        // With a minimum size of 2, clear is 4, end is 5, the first free code is 6, and codes
        // start 3 bits wide.
        int clear = 1 << minSize, end = clear + 1;
        short[] prefix = new short[4096];
        byte[] suffix = new byte[4096];
        byte[] stack = new byte[4097];
        int codeSize = minSize + 1, next = clear + 2, old = -1, first = 0, bits = 0, acc = 0, written = 0, bitPos = 0;
        for (int i = 0; i < clear; i++) suffix[i] = (byte) i;
        while (written < count) {
            while (bits < codeSize) {
                // When the data runs out, the rest of out stays 0, which is the first palette
                // entry.
                if (bitPos >= in.length) return out;
                // Bits are packed least significant first, so each new byte goes above the bits
                // already held.
                acc |= (in[bitPos++] & 0xff) << bits;
                bits += 8;
            }
            int code = acc & ((1 << codeSize) - 1);
            acc >>= codeSize;
            bits -= codeSize;
            if (code == clear) {
                codeSize = minSize + 1;
                next = clear + 2;
                old = -1;
                continue;
            }
            if (code == end) break;
            // The first code after a clear is a literal and adds no table entry.
            if (old == -1) {
                out[written++] = suffix[code];
                old = first = code;
                continue;
            }
            int top = 0, current = code;
            // A code not yet in the table is the previous string plus that string's own first
            // character. That character is pushed first because the stack reverses.
            if (code >= next) {
                stack[top++] = (byte) first;
                current = old;
            }
            while (current >= clear) {
                stack[top++] = suffix[current];
                current = prefix[current];
            }
            first = suffix[current] & 0xff;
            stack[top++] = (byte) first;
            // The table holds at most 4096 codes; once it is full, no entries are added and codes
            // stay 12 bits until a clear.
            if (next < 4096) {
                prefix[next] = (short) old;
                suffix[next] = (byte) first;
                next++;
                // At 3 bits, adding code 7 makes next 8, and codes become 4 bits wide.
                if (next == (1 << codeSize) && codeSize < 12) codeSize++;
            }
            while (top > 0 && written < count) out[written++] = stack[--top];
            old = code;
        }
        return out;
    }
}
