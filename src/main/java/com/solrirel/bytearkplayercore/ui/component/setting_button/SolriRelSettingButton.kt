/*
 * Inflates an icon-and-label button through SettingButtonViews. When attrs are given, it styles
 * the button from the SettingButton attributes: icon, text, icon height, text size and an optional
 * horizontal flip. Without attrs it only inflates the layout and leaves the layout's defaults in
 * place.
 */
package com.solrirel.bytearkplayercore.ui.component.setting_button

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.solrirel.bytearkplayercore.R
import settingbutton.SettingButtonViews

class SolriRelSettingButton(context: Context, attrs: AttributeSet?): FrameLayout(context, attrs) {

    init {
        attrs?.let { nnAttrs ->
           context.obtainStyledAttributes(nnAttrs, R.styleable.SettingButton, 0, 0).apply {
                val rootView = SettingButtonViews.inflate(LayoutInflater.from(context), this@SolriRelSettingButton)
                val imageView = rootView.icon as AppCompatImageView
                val textView = rootView.label as TextView
                val icon = getDrawable(R.styleable.SettingButton_icon)
                val text = getString(R.styleable.SettingButton_text)
                // A missing iconHeight or textSize attribute falls back to the inflated layout's
                // current value; textSize is truncated to whole pixels, so a 15.5px label becomes
                // 15px.
                val iconHeight = getDimensionPixelSize(R.styleable.SettingButton_iconHeight,
                    imageView.layoutParams.height)
                val textSize = getDimensionPixelSize(R.styleable.SettingButton_textSize,
                    textView.textSize.toInt())
                val shouldFlip = getBoolean(R.styleable.SettingButton_shouldFlip, false)

                imageView.apply {
                    setImageDrawable(icon)
                    // Width is forced to WRAP_CONTENT, whatever the layout had set.
                    layoutParams = layoutParams.apply {
                        height = iconHeight
                        width = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                    // Rotating 180 degrees about the Y axis mirrors the icon horizontally.
                    if (shouldFlip) this.rotationY = 180f
                }
                textView.apply {
                    this.text = text
                    // COMPLEX_UNIT_PX keeps the pixel value from getDimensionPixelSize from being
                    // scaled a second time as sp.
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
                }
                recycle()
            }
        } ?: run {
            SettingButtonViews.inflate(LayoutInflater.from(context), this)
        }
    }

    fun setClickListener(listener: OnClickListener) {
        setOnClickListener(listener)
    }
}
