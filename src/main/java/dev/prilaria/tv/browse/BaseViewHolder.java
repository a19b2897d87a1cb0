/*
 * Gives holders a shared contract: bind an item by position, optionally react to activation, and
 * release the binding. The view is passed straight to ServiceAccess, and the empty setActive means
 * only holders that care about activation need to override it.
 */
package dev.prilaria.tv.browse;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base for the view holders that bind an item at a position.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    public BaseViewHolder(View view) {
        super(view);
    }

    /**
     * Binds the item at the given position.
     */
    public abstract void bind(int position, T item);

    /**
     * Sets whether this holder is active. Does nothing by default.
     */
    public void setActive(boolean active) {
    }

    /**
     * Releases what this holder has bound; by default through unbind.
     */
    public void recycle() {
        unbind();
    }

    /**
     * Clears the bound item's views. Does nothing by default.
     */
    public void unbind() {
    }

    /**
     * Called by the adapter when the holder's view is recycled.
     */
    public final void onRecycled() {
        recycle();
    }
}
