/*
 * Builds a settings row from an icon and a title inside this FrameLayout. With attrs, the
 * optionIcon, optionText and setSelected attributes fill the two views, and setSelected tints the
 * icon and turns the title green. Without attrs, the row is inflated empty with its icon visible.
 * Afterwards setIcon, setTitle and setClickListener change the row at runtime.
 */
package com.solrirel.bytearkplayercore.ui.component.setting.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import colors.ColorResolver
import com.solrirel.bytearkplayercore.R
import com.google.android.gms.internal.atv_ads_framework.n0_2
import icons.IconUtils
import tint.ImageTint

internal class SettingOptionView(context: Context, attrs: AttributeSet?): FrameLayout(context, attrs) {
    lateinit var mSettingIcon: ImageView
    lateinit var mSettingTitle: TextView

    init {
        attrs?.let { nnAttrs ->
            context.obtainStyledAttributes(nnAttrs, R.styleable.SettingOptionView, 0, 0).run {
                val icon = getDrawable(R.styleable.SettingOptionView_optionIcon)
                val optionText = getString(R.styleable.SettingOptionView_optionText)
                // Read once here; selection colours are applied only during construction, and
                // nothing in this class clears them.
                val isSelected = getBoolean(R.styleable.SettingOptionView_setSelected, false)
                val rootView = n0_2.j(LayoutInflater.from(context), this@SettingOptionView)
                mSettingIcon = (rootView.b as ImageView).apply {
                    setImageDrawable(icon)
                    visibility = View.VISIBLE
                    // An unselected row keeps the layout's own tint and text colour, since nothing
                    // is set in that case.
                    if (isSelected) {
                        ImageTint.setImageTintList(this,
                            ColorStateList.valueOf(ColorResolver.getColor(context, R.color.bytearkplayer_green_selected)))
                    }
                }
                mSettingTitle = (rootView.c as TextView).apply {
                    text = optionText
                    if (isSelected) {
                        setTextColor(ColorResolver.getColor(context, R.color.bytearkplayer_green_text))
                    }
                }
                recycle()
            }
        } ?: kotlin.run {
            val rootView = n0_2.j(LayoutInflater.from(context), this@SettingOptionView)
            mSettingIcon = (rootView.b as ImageView).apply {
                visibility = View.VISIBLE
            }
            mSettingTitle = rootView.c as TextView
        }
    }

    /**
     * drawable is a resource id resolved through IconUtils with this view's context, and the icon
     * is made visible each time.
     */
    fun setIcon(drawable: Int) {
        mSettingIcon.apply {
            visibility = View.VISIBLE
            setImageDrawable(IconUtils.getDrawable(this@SettingOptionView.context, drawable))
        }
    }

    fun setTitle(title: String) {
        mSettingTitle.text = title
    }

    /**
     * The listener is set on this whole row view rather than on the icon or title alone.
     */
    fun setClickListener(listener: OnClickListener) {
        setOnClickListener(listener)
    }
}
