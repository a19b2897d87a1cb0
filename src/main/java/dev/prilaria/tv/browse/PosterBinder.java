/*
 * Receives a loaded Bitmap for a CommentViewHolder and places it according to kind. Kind 0 always
 * sets the avatar and returns true; any other kind targets the picture view. The value must be a
 * Bitmap or null, or the cast throws.
 */
package dev.prilaria.tv.browse;

import kotlin.jvm.functions.Function1;

import android.graphics.Bitmap;

public final class PosterBinder implements Function1<Object, Object> {
    public final int kind;
    public final CommentViewHolder owner;

    public PosterBinder(CommentViewHolder owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(final Object value) {
        final Bitmap bitmap = (Bitmap)value;
        switch (this.kind) {
            default: {
                final CommentViewHolder owner = this.owner;
                // Stored before the check, so the holder keeps the bitmap even when false is
                // returned.
                owner.pictureBitmap = bitmap;
                boolean shown;
                // Only show the bitmap when no drawable is already set
                if (owner.pictureDrawable == null) {
                    owner.pictureView.setImageBitmap(bitmap);
                    shown = true;
                } else {
                    shown = false;
                }
                return shown;
            }
            case 0: {
                this.owner.avatarView.setImageBitmap(bitmap);
                return true;
            }
        }
    }
}
