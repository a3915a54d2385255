/*
 * Draws one row of a TV settings menu: a rounded container holding an icon, a title and a
 * description, with its text and a hide flag read from XML attributes. When the flag is set, the
 * row is made non-focusable and styled flat once. Otherwise applyStyle gives it the unfocused
 * look, and onFocusChanged switches between the focused pill style and the plain style. The icon's
 * visibility does not follow focus; setIsSelected drives it, and init starts the row unselected.
 */
package com.solrirel.bytearkplayercore.ui.component.tv.setting_menu_button

import K0.ViewHelper

import W3.AttrsHolder

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isInvisible

import com.solrirel.bytearkplayercore.R
import com.solrirel.bytearkplayercore.ui.component.utility_component.RoundableConstraintLayout

import g7.ViewFinder

import J.ColorUtils

class SolriRelTvSettingMenuButton(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    val container: RoundableConstraintLayout
    val icon: AppCompatImageView

    init {
        val root = LayoutInflater.from(context).inflate(R.layout.solrirel_tv_component_setting_menu_button, this, false)
        addView(root)
        // The layout's root must be a RoundableConstraintLayout, or this cast throws.
        val layout = root as RoundableConstraintLayout

        // Every child of the inflated layout is required; a missing one fails with its resource name
        fun requireChild(id: Int): View {
            val found: View? = ViewFinder.findChildViewById(root, id)
            return found ?: throw NullPointerException(
                "Missing required view with ID: ".plus(root.resources.getResourceName(id))
            )
        }

        val buttonIcon = requireChild(R.id.ui_controls_button_icon) as AppCompatImageView
        val descriptionView: TextView = requireChild(R.id.ui_controls_description) as AppCompatTextView
        val titleView: TextView = requireChild(R.id.ui_controls_title) as AppCompatTextView
        icon = buttonIcon
        container = layout

        // A row built without attrs keeps its layout's default text and style until it first gains
        // or loses focus.
        attrs?.let { set ->
            val typedArray: TypedArray = context.obtainStyledAttributes(set, AttrsHolder.styleable, 0, 0)
            // Indices into AttrsHolder.styleable: 0 is the flag, 2 the title, 1 the description. A
            // missing string comes back null, which leaves the TextView empty.
            val hidePlayIcon = typedArray.getBoolean(0, false)
            val title = typedArray.getString(2)
            val description = typedArray.getString(1)
            if (hidePlayIcon) {
                // API 26 and above use the helper; older versions clear isFocusable directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ViewHelper.setNotFocusable(this)
                } else {
                    isFocusable = false
                }
                icon.isInvisible = true
                // A row that cannot take focus never reaches applyStyle through onFocusChanged, so
                // this flat style stays.
                container.also { c ->
                    c.setCornerAll(0f)
                    c.setBackgroundColor(ColorUtils.getColor(context, R.color.transparent))
                    c.setStrokeLineColor(ColorUtils.getColor(context, R.color.iceWhite))
                    c.setStrokeLineWidth(0f)
                }
            } else {
                applyStyle(false)
            }

            titleView.text = title
            descriptionView.text = description
            // The TypedArray is recycled only after all reads, since it must not be used once
            // recycled.
            typedArray.recycle()
        }

        setIsSelected(false)
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        // The style is applied before super, so focus listeners called from super see the new
        // look.
        applyStyle(gainFocus)
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
    }

    fun applyStyle(hasFocus: Boolean) = container.run {
        if (hasFocus) {
            // dp are converted to px and rounded, so density 2.0 gives 24*2+0.5 = 48 px across and
            // 28 px down. Both branches use the same padding, so focus does not change the row's
            // size.
            val horizontal = (resources.displayMetrics.density * 24 + 0.5f).toInt()
            val vertical = (resources.displayMetrics.density * 14 + 0.5f).toInt()
            setPadding(horizontal, vertical, horizontal, vertical)
            setCornerAll(100f)
            setBackgroundColor(ColorUtils.getColor(context, R.color.lightPink)) // selected background color
            setStrokeLineColor(ColorUtils.getColor(context, R.color.iceWhite))
            setStrokeLineWidth(2f)
        } else {
            val horizontal = (resources.displayMetrics.density * 24 + 0.5f).toInt()
            val vertical = (resources.displayMetrics.density * 14 + 0.5f).toInt()
            setPadding(horizontal, vertical, horizontal, vertical)
            setCornerAll(0f)
            setBackgroundColor(ColorUtils.getColor(context, R.color.transparent)) // no focus background color
            setStrokeLineColor(ColorUtils.getColor(context, R.color.iceWhite))
            setStrokeLineWidth(0f)
        }
    }

    fun setIsSelected(isSelected: Boolean) {
        // Selection shows only through the icon. isInvisible keeps its space, so the text does not
        // shift.
        icon.isInvisible = !isSelected
    }
}
