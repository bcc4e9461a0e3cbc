package com.galrefen.vault.support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads the thumbnail of a vault picture, given its path, into an ImageView in the background.
 */
public class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {

    private WeakReference<ImageView> imageViewReference;

    public ImageDownloaderTask(ImageView imageView) {
        imageViewReference = new WeakReference<>(imageView);
    }

    @Override
    protected Bitmap doInBackground(String... paths) {
        byte[] bytes = SecretFile.decrypt(paths[0]);
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = imageViewReference == null ? null : imageViewReference.get();
        if (imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Lets go of the ImageView, so nothing is shown once the screen has gone.
     */
    public void quit() {
        imageViewReference = null;
    }
}
