/*
 * Holder that only wraps a row view in ServiceAccess and adds no state or binding of its own.
 */
package dev.prilaria.tv.browse;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class PlaceholderViewHolder extends RecyclerView.ViewHolder {
    public PlaceholderViewHolder(View rowView) {
        super(rowView);
    }
    
}
