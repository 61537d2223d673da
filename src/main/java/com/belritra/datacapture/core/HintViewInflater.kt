package com.belritra.datacapture.core

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

/**
 * Inflates the hint view layout and adds it to the [container].
 *
 * @param container The container to add the inflated view to.
 *
 * @return The inflated [TextView].
 */
internal class HintViewInflater(private val container: ViewGroup) : () -> TextView {
    /**
     * With attachToRoot false, inflate returns the new view rather than the container, so the cast
     * holds.
     */
    override fun invoke(): TextView = (LayoutInflater.from(container.context).inflate(
        R.layout.hint_view,
        container,
        false
    ) as TextView).also {
        // Every call adds another hint view to the container.
        container.addView(it)
    }
}
