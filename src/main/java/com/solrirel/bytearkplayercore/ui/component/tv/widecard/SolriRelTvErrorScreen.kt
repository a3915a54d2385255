/*
 * Inflates the TV error-screen layout into this FrameLayout and checks that each listed child view
 * is present. It keeps the error-code and error-message text views for callers to fill in. All of
 * this runs once in the init block. A layout missing any listed ID makes construction fail with a
 * NullPointerException that names the resource.
 */
package com.solrirel.bytearkplayercore.ui.component.tv.widecard

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import binding.TvErrorBinder
import com.airbnb.lottie.LottieAnimationView
import com.solrirel.bytearkplayercore.R
import viewutil.ViewFinder

class SolriRelTvErrorScreen(
  context: Context,
  attrs: AttributeSet?,
) : FrameLayout(context, attrs) {

  var mBinder: TvErrorBinder
  var mErrorCodeTextView: AppCompatTextView
  var mErrorMessageTextView: AppCompatTextView

  init {
    // attachToRoot is false, so inflate returns the layout's own root rather than this
    // FrameLayout; addView then attaches it, and the lookups below search inside that root.
    val view = LayoutInflater.from(context).inflate(
      R.layout.solrirel_error_screen_tv,
      this,
      false,
    )
    addView(view)

    // Builds the exception without throwing it; getResourceName turns the numeric ID into the full
    // resource name for the message.
    fun missingView(id: Int) =
      NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(id)))

    // Every child of the layout must be present, even those not kept here.
    ViewFinder.findChildViewById(view, R.id.background) as LottieAnimationView?
      ?: throw missingView(R.id.background)
    // The nullable cast throws ClassCastException if a view with this ID exists but has another
    // type.
    val errorCodeTextView = ViewFinder.findChildViewById(view, R.id.errorCodeTextView) as AppCompatTextView?
      ?: throw missingView(R.id.errorCodeTextView)
    val errorMessageTextView = ViewFinder.findChildViewById(view, R.id.errorMessageTextView) as AppCompatTextView?
      ?: throw missingView(R.id.errorMessageTextView)
    ViewFinder.findChildViewById(view, R.id.goBackTextView) as AppCompatTextView?
      ?: throw missingView(R.id.goBackTextView)
    ViewFinder.findChildViewById(view, R.id.historyButton) as LinearLayoutCompat?
      ?: throw missingView(R.id.historyButton)
    ViewFinder.findChildViewById(view, R.id.titleTextView) as AppCompatTextView?
      ?: throw missingView(R.id.titleTextView)

    // The layout root must be a ConstraintLayout.
    view as ConstraintLayout
    mBinder = TvErrorBinder()
    mErrorCodeTextView = errorCodeTextView
    mErrorMessageTextView = errorMessageTextView
  }
}
