/*
 * Finishes one image request on a view once a bitmap is ready, after confirming the view still
 * belongs to this request.
 */
package dev.prilaria.tv.content.youtube;

import android.graphics.Bitmap;
import android.widget.ImageView;

import dev.prilaria.tv.R;
import dev.prilaria.tv.ui.FadeInterpolator;

/** Fades the new bitmap into the view if this request still owns it, or reloads the image. */
public final class ImageUpdateRunnable implements Runnable {
    public final ActiveFlag holder;
    public final String imageKey;
    public final String url;
    public final Bitmap previousBitmap;
    public final Bitmap newBitmap;
    public final ImageView view;
    public final Bitmap oldBitmap;
    public final ImageLoader request;

    public ImageUpdateRunnable(ActiveFlag holder, ImageView view, Bitmap oldBitmap, ImageLoader request, String url, String imageKey, Bitmap previousBitmap, Bitmap newBitmap) {
        this.holder = holder;
        this.view       = view;
        this.oldBitmap   = oldBitmap;
        this.request    = request;
        this.url        = url;
        this.imageKey    = imageKey;
        this.previousBitmap  = previousBitmap;
        this.newBitmap = newBitmap;
    }

    @Override
    public final void run() {
        ActiveFlag holder = this.holder;
        ImageView view       = this.view;
        Bitmap oldBitmap   = this.oldBitmap;
        ImageLoader request    = this.request;
        String    url        = this.url;
        String    imageKey    = this.imageKey;
        Bitmap    previousBitmap  = this.previousBitmap;
        Bitmap    newBitmap = this.newBitmap;
        // The view's R.id.image_url tag must still be this same holder object; if the view has
        // been given another request since, it keeps its new image and nothing happens.
        if (!holder.active && view.getTag(R.id.image_url) == holder) {
            // With no old bitmap the new one is always shown; with one, request.preferences
            // decides between showing it now and loading again.
            if (oldBitmap == null || (Boolean) request.getPreferences().invoke()) {
                // Reference comparison: the same Bitmap instance skips both the reset and the
                // fade, while a different instance with the same content still fades in.
                if (previousBitmap != newBitmap) {
                    view.setImageBitmap(newBitmap);
                    // Starting from alpha 0 makes the 220 ms animation a full fade-in.
                    view.setAlpha(0.0F);
                    view.animate().alpha(1.0F).setDuration(220L).setInterpolator(FadeInterpolator.DEFAULT).start();
                }
            } else {
                // Restarts loading for the same url and imageKey instead of showing newBitmap.
                request.display(view, url, imageKey, null);
            }
        }
    }
}
