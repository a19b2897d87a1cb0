/*
 * Holds a load-more row's loading view, its failure view and the retry button inside it, plus an
 * animator slot that starts empty. The retry button gets a focus ring first, and then whatever
 * focus listener it has at that point is wrapped so that it scales to 1.04 while focused.
 */
package dev.prilaria.tv.browse

import android.animation.ValueAnimator
import android.view.View
import dev.prilaria.tv.R
import dev.prilaria.tv.ui.ScaleFocusListener
import dev.prilaria.tv.ui.FadeInterpolator.addFocusRing
import androidx.recyclerview.widget.RecyclerView

class LoadMoreHolder(view: View) : RecyclerView.ViewHolder(view) {
        val loadingView: View = view.findViewById(R.id.more_loading)
        val failedView: View = view.findViewById(R.id.more_failed)
        val retryButton: View = failedView.findViewById<View>(R.id.retry).apply {
            addFocusRing(this)
            // Wraps the existing listener so the button scales up while focused
            this.setOnFocusChangeListener(ScaleFocusListener(onFocusChangeListener, 1.04f))
        }

        var animator: ValueAnimator? = null
    }
