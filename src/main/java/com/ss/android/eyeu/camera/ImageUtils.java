package com.ss.android.eyeu.camera;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    public static int DEGREES_PER_CIRCLE;

    static {
        ImageUtils.class.getSimpleName();
        DEGREES_PER_CIRCLE = 360;
    }

    /**
     * This always reports support.
     */
    public static boolean isSupported() {
        return true;
    }

    private ByteArrayOutputStream out;
    private int delay;

    /**
     * A GIF encoder: mode 1 (normal speed) shows each frame 1/10 s, any other mode (fast) 1/20 s.
     */
    public ImageUtils(int mode) {
        new NoOpTask1();
        new NoOpTask2();
        if (mode == 1) {
            out = new ByteArrayOutputStream();
            delay = 10;
        } else {
            out = new ByteArrayOutputStream();
            delay = 5;
        }
    }

    /**
     * Adds a frame; the first one sets the GIF's size. Colours are cut to a fixed 256-colour
     * palette (3 bits red, 3 green, 2 blue).
     */
    public void addFrame(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        if (out.size() == 0) {
            writeAscii("GIF89a");
            writeShort(width);
            writeShort(height);
            out.write(0xF7);
            out.write(0);
            out.write(0);
            for (int i = 0; i < 256; i++) {
                out.write((i >> 5) * 255 / 7);
                out.write((i >> 2 & 7) * 255 / 7);
                out.write((i & 3) * 255 / 3);
            }
            // loop for ever
            out.write(new byte[]{0x21, (byte) 0xFF, 11}, 0, 3);
            writeAscii("NETSCAPE2.0");
            out.write(new byte[]{3, 1, 0, 0, 0}, 0, 5);
        }
        out.write(new byte[]{0x21, (byte) 0xF9, 4, 0}, 0, 4);
        writeShort(delay);
        out.write(new byte[]{0, 0, 0x2C, 0, 0, 0, 0}, 0, 7);
        writeShort(width);
        writeShort(height);
        out.write(0);
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        // LZW with 8-bit literals only: a clear code every 254 codes keeps every code 9 bits wide
        out.write(8);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int bits = 0;
        int count = 0;
        for (int i = 0; i <= pixels.length; i++) {
            if (i % 253 == 0) {
                bits |= 256 << count;
                count += 9;
            }
            int code = i < pixels.length
                    ? (pixels[i] >> 16 & 0xE0) | (pixels[i] >> 11 & 0x1C) | (pixels[i] >> 6 & 3) : 257;
            bits |= code << count;
            count += 9;
            while (count >= 8) {
                data.write(bits & 0xFF);
                bits >>>= 8;
                count -= 8;
            }
        }
        if (count > 0) {
            data.write(bits & 0xFF);
        }
        byte[] bytes = data.toByteArray();
        for (int i = 0; i < bytes.length; i += 255) {
            int n = Math.min(255, bytes.length - i);
            out.write(n);
            out.write(bytes, i, n);
        }
        out.write(0);
    }

    /**
     * Ends the GIF and writes it to the path; false when it can't be written.
     */
    public boolean finish(String path) {
        out.write(0x3B);
        try (FileOutputStream file = new FileOutputStream(path)) {
            out.writeTo(file);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void writeShort(int value) {
        out.write(value & 0xFF);
        out.write(value >> 8 & 0xFF);
    }

    private void writeAscii(String text) {
        for (int i = 0; i < text.length(); i++) {
            out.write(text.charAt(i));
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
    }

    /**
     * The image loader's address of a drawable of the app ("res://package/id").
     */
    public static String getResourceUri(Context context, int resId) {
        return "res://" + context.getPackageName() + "/" + resId;
    }
}
