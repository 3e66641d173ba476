/*
 * Decodes a drawable resource into a bitmap on a background thread, then sets it on a
 * TouchImageView on the UI thread. The view is held only through a weak reference. Nothing is set
 * if the view has been collected by then or if decoding gave null.
 */
package com.meldania.guitarmageddon.library.Java;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
    private final WeakReference<TouchImageView> imageViewReference;
    protected Resources resources;

    public BitmapWorkerTask(TouchImageView imageView, Resources resources) {
        imageViewReference = new WeakReference<TouchImageView>(imageView);
        this.resources = resources;
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        // Only the first parameter is read, and it is used as the resource id to decode.
        final int data = params[0];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        return BitmapFactory.decodeResource(resources, data);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (imageViewReference != null && bitmap != null) {
            final TouchImageView imageView = imageViewReference.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
