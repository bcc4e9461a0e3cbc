/*
 * Turns the video path handed to the task into one still frame, off the main thread, for the
 * ImageView given to the parent ImageDownloaderTask. Only the background step is overridden; what
 * happens to the returned bitmap is left to the parent.
 */
package com.galrefen.vault.support;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

/**
 * Loads a frame of a vault video, given its path, into an ImageView in the background.
 */
public class VideoImageDownloaderTask extends ImageDownloaderTask {

    public VideoImageDownloaderTask(ImageView imageView) {
        super(imageView);
    }

    @Override
    protected Bitmap doInBackground(String... paths) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(paths[0]);
            // getFrameAtTime takes microseconds, so 2000000 asks for the sync frame closest to two
            // seconds in.
            return retriever.getFrameAtTime(2000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The finally block releases the retriever's native resources whether or not a frame
            // was read.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
