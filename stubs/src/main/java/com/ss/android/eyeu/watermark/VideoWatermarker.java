// Replaces com.ss.android.eyeu.watermark.VideoWatermarker (the maker's video engine that draws the
// editor's overlays into a recorded video's frames; not served by any registry): a plain stand-in
// that writes the video through unchanged, so the camera's editor runs; the overlays it is given
// are kept but not drawn.
package com.ss.android.eyeu.watermark;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import solid.util.FileUtils2;

/** Puts the editor's overlays on a recorded video and writes the result to the output path. */
public final class VideoWatermarker {
    private static VideoWatermarker instance;

    private String videoPath;
    private String outputPath;
    private final List<Bitmap> bitmaps = new ArrayList<>();

    public static synchronized VideoWatermarker getInstance() {
        if (instance == null) {
            instance = new VideoWatermarker();
        }
        return instance;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void addBitmap(Bitmap bitmap) {
        bitmaps.add(bitmap);
    }

    /**
     * Writes the output (blocking) and forgets the overlays; false when the video could not be read
     * or written.
     */
    public boolean process() {
        bitmaps.clear();
        if (videoPath == null || outputPath == null) {
            return false;
        }
        try {
            FileUtils2.copyFile(new File(videoPath), new File(outputPath));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
