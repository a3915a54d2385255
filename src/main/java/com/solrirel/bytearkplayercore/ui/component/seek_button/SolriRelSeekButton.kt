/*
 * Builds a seek button whose layout is chosen by the seekDirection attribute: 0 inflates the back
 * container and 1 inflates the forward container. In each case the seek_icon and seek_text
 * children must be present before the text view is kept. Callers then write a number into that
 * text through setSeekTime. They can also play a short pulse on the whole button with
 * playScaleAnimation.
 */
package com.solrirel.bytearkplayercore.ui.component.seek_button

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.solrirel.bytearkplayercore.R
import viewlookup.ChildViews

class SolriRelSeekButton(context: Context, attrs: AttributeSet?): FrameLayout(context, attrs) {

    /**
     * Only the 0 and 1 branches of init assign this, so setSeekTime needs an instance built with
     * attrs whose seekDirection is one of those two values.
     */
    lateinit var seekTextView: TextView;

    init {
        attrs?.let { nnAttrs ->
            context.obtainStyledAttributes(nnAttrs, R.styleable.SeekButton, 0, 0).apply {
                // The default of 0 means a missing seekDirection attribute yields the back layout,
                // while any value other than 0 or 1 inflates nothing.
                when (getInt(R.styleable.SeekButton_seekDirection, 0)) {
                    0 -> {
                        // Passing this view as parent with attachToRoot false builds layout params
                        // from the layout's root attributes; addView then attaches the container.
                        val container = LayoutInflater.from(context)
                            .inflate(R.layout.component_seek_container_back, this@SolriRelSeekButton,
                                false)
                        addView(container)
                        // The icon is only checked for presence and not kept; a missing icon or
                        // text child fails construction with a NullPointerException naming that
                        // resource.
                        if (ChildViews.findChildViewById<AppCompatImageView>(container, R.id.seek_icon) == null) {
                            throw NullPointerException("Missing required view with ID: "
                                + container.resources.getResourceName(R.id.seek_icon))
                        }
                        val seekText = ChildViews.findChildViewById<TextView>(container, R.id.seek_text)
                            ?: throw NullPointerException("Missing required view with ID: "
                                + container.resources.getResourceName(R.id.seek_text))
                        // Construction fails with a ClassCastException unless the inflated root is
                        // a ConstraintLayout.
                        container as ConstraintLayout
                        seekTextView = seekText
                    }
                    // Same steps as the back branch, but using the forward layout.
                    1 -> {
                        val container = LayoutInflater.from(context)
                            .inflate(R.layout.component_seek_container_forward, this@SolriRelSeekButton,
                                false)
                        addView(container)
                        if (ChildViews.findChildViewById<AppCompatImageView>(container, R.id.seek_icon) == null) {
                            throw NullPointerException("Missing required view with ID: "
                                + container.resources.getResourceName(R.id.seek_icon))
                        }
                        val seekText = ChildViews.findChildViewById<TextView>(container, R.id.seek_text)
                            ?: throw NullPointerException("Missing required view with ID: "
                                + container.resources.getResourceName(R.id.seek_text))
                        container as ConstraintLayout
                        seekTextView = seekText
                    }
                }
                // Releases the TypedArray after whichever branch ran has finished reading from it.
                recycle()
           }
        }
    }

    fun playScaleAnimation() {
        // Scales from 80% to 85% of size on both axes, pivoting on the view's centre (0.5 of its
        // own width and height).
        val scaleAnimation = ScaleAnimation(
            0.8f, 0.85f,
            0.8f, 0.85f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        scaleAnimation.duration = 150
        // REVERSE with one repeat plays the grow pass and then the shrink pass, two 150 ms passes
        // of about 300 ms in total; fillAfter is not set, so the view returns to its unscaled size
        // afterwards.
        scaleAnimation.repeatMode = Animation.REVERSE
        scaleAnimation.repeatCount = 1
        scaleAnimation.interpolator = DecelerateInterpolator()
        scaleAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }

        })
        startAnimation(scaleAnimation)
    }

    fun setSeekTime(seekTime: Long) {
        // Shows the raw number with no unit or sign, so 10 becomes "10".
        seekTextView.text = seekTime.toString()
    }
}
