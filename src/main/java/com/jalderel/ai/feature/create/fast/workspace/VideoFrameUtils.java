/*
 * Static helpers: one grabs a scaled video frame, one builds a class loader over a dex path, and
 * one does nothing.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import dalvik.system.DelegateLastClassLoader;

public abstract class VideoFrameUtils {
    public static Bitmap getVideoFrame(MediaMetadataRetriever mediaMetadataRetriever) {
        // Takes the frame at time zero, scaled to fit within 720 by 720 pixels.
        return mediaMetadataRetriever.getScaledFrameAtTime(0L, 2, 720, 720);
    }

    public static DelegateLastClassLoader createClassLoader(ClassLoader classLoader, String dexPath) {
        return new DelegateLastClassLoader(dexPath, classLoader);
    }

    public static void noOp() {
    }
}
