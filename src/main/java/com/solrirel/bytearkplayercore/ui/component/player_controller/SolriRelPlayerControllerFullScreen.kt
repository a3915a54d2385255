/*
 * Full-screen player control overlay that inflates its layout, binds its child views, and turns
 * taps, side double-taps, scrubbing and seek buttons into calls on the player delegate and updates
 * to its own labels. Seeking and scrubbing share currentPosition, duration and hasDuration, and
 * choose between a fixed label and a formatted time through updateTimeText. Scrubbing also moves
 * the seek preview box and crops a thumbnail from thumbnailSlots and thumbnailBitmaps, relaunching
 * a background load when a crop fails. A main-thread handler reposts hideControlsRunnable 3000 ms
 * after showControls and after every touch. Button click listeners are attached only in setPlayer,
 * so the buttons do nothing until a player is given.
 */
package com.solrirel.bytearkplayercore.ui.component.player_controller

import scheduling.BackgroundDispatcher

import contract.PlayerViewContract

import playback.PlaybackHost

import contexts.CoroutineContexts

import cutout.SafeInsetCutout
import cutout.SafeInsetReader

import tuples.IndexedSlot

import actions.ControllerConfigAction

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.mediarouter.app.MediaRouteButton

import com.solrirel.bytearkplayercore.ui.component.player_time_bar.SolriRelTimeBar
import com.solrirel.bytearkplayercore.ui.component.player_view.SolriRelPlayerView
import com.solrirel.bytearkplayercore.ui.component.setting_button.SolriRelSettingButton
import com.solrirel.bytearkplayercore.ui.component.utility_component.RoundableConstraintLayout

import views.ViewFinder

import java.util.ArrayList
import java.util.Formatter
import java.util.HashMap
import java.util.Locale

import coroutines.CoroutineBuilders
import coroutines.ThumbnailTask

import player.Player

import config.MediaItemInfo

import scope.UiCoroutineScope

import controller.ControllerClickListener
import controller.DoubleTapHandler
import controller.FullScreenRefreshAction
import controller.ScrubListener
import controller.SideTouchListener
import controller.TapGestureListener
import controller.ThumbnailReloadTask

import adapter.PlayerAdapter
import wrapper.ExoPlayerWrapper
import animation.VisibilityAnimatorListener
import icons.IconUtils
import colors.ColorUtils
import timeformat.TimeFormatter
import thumbnail.ThumbnailSlot
import brightness.BrightnessLevel

/**
 * Only the two-argument constructor used for XML inflation exists, so attrs must be supplied.
 */
class SolriRelPlayerControllerFullScreen(
    context: Context, attrs: AttributeSet
) : FrameLayout(context, attrs) {

    /**
     * Kept so onAttachedToWindow can post the same config again after a re-attach.
     */
    @JvmField
    var playerConfig: MediaItemInfo? = null

    @JvmField
    var onPlayRunnable: Runnable? = null
    @JvmField
    var onPauseRunnable: Runnable? = null
    /**
     * onPlayPauseClick takes its first branch only when both onTapRunnable and onCastRunnable are
     * non-null.
     */
    @JvmField
    var onTapRunnable: Runnable? = null
    @JvmField
    var onCastRunnable: Runnable? = null

    val controlGroup: Group
    val timeLabel: TextView
    val leftTouchArea: View
    val rightTouchArea: View
    val bufferingContainer: FrameLayout
    val timeBarContainer: FrameLayout
    val castIcon: AppCompatImageView
    val castButton: MediaRouteButton
    val lockButtonContainer: FrameLayout
    val lockIcon: AppCompatImageView
    val previousContainer: FrameLayout
    val nextIcon: AppCompatImageView
    val rewindContainer: FrameLayout
    val rewindIcon: AppCompatImageView
    val bufferingBar: ProgressBar
    val centerGroup: Group
    val brightnessBar: ProgressBar
    val brightnessIcon: AppCompatImageView
    val bottomGroup: Group
    val progressBar: ProgressBar
    val volumeIcon: AppCompatImageView
    val timeBar: SolriRelTimeBar
    val positionText: TextView
    val fullscreenContainer: FrameLayout
    val forwardContainer: FrameLayout
    val lockContainer: FrameLayout
    val settingButton: SolriRelSettingButton
    val previousButton: SolriRelSettingButton
    val playButton: SolriRelSettingButton
    val nextButton: SolriRelSettingButton
    val castContainer: FrameLayout
    val castIconView: AppCompatImageView
    val thumbnailContainer: FrameLayout
    val castIconSecondary: AppCompatImageView
    val seekTimeContainer: ConstraintLayout
    val thumbnailImage: AppCompatImageView
    val durationText: TextView
    /**
     * Every time formatting call in this class reuses this builder and formatter instead of
     * allocating new ones, so they must stay on one thread.
     */
    val formatBuilder: StringBuilder = StringBuilder()
    val formatter = Formatter(formatBuilder, Locale.getDefault())
    /**
     * hideControlsRunnable is posted to and removed from this handler, so at most one delayed copy
     * is pending at a time.
     */
    val hideHandler: Handler = Handler(Looper.getMainLooper())
    val hideControlsRunnable = FullScreenRefreshAction(this, 0)
    @JvmField
    var isVisibleControls: Boolean = false
    @JvmField
    var playlistAction: Runnable? = null
    /**
     * Scope built from a fresh Job and the background dispatcher; ThumbnailReloadTask is launched
     * in it when a crop fails.
     */
    val coroutineScope: UiCoroutineScope =
        CoroutineBuilders.newScope(CoroutineContexts.plus(CoroutineBuilders.newJob(), BackgroundDispatcher.instance))
    @JvmField
    var thumbnailJob: ThumbnailTask? = null
    /**
     * Each slot covers a millisecond range and holds a crop rectangle into the bitmap stored under
     * its imageKey.
     */
    val thumbnailSlots = ArrayList<ThumbnailSlot>()
    /**
     * A key that is missing and a key that setThumbnail has set to null both lead to the
     * placeholder colour.
     */
    val thumbnailBitmaps = HashMap<String, Bitmap?>()
    /**
     * Moved by the seek buttons in steps of seekIntervalSeconds times 1000, and read by
     * updateTimeText for its window test.
     */
    @JvmField
    var currentPosition: Long = 0L
    @JvmField
    var duration: Long = 0L
    @JvmField
    var isLocked: Boolean = false
    @JvmField
    var isDragging: Boolean = false
    @JvmField
    var player: Player? = null
    @JvmField
    var playerViewContract: PlayerViewContract? = null
    /**
     * Starts at 3; seekBackward and seekForward set it to 2.
     */
    @JvmField
    var seekState: Int = 3
    @JvmField
    var seekBackwardAnimator: BrightnessLevel? = null
    @JvmField
    var seekForwardAnimator: BrightnessLevel? = null
    @JvmField
    var brightness: Float = 0.0f
    @JvmField
    var speedFactor: Float = 0.0f
    @JvmField
    var isCastMode = false
    /**
     * While false, seekBackward and seekForward return without doing anything.
     */
    @JvmField
    var isSeekEnabled = false
    /**
     * When true, time text goes through updateTimeText; otherwise only updatePositionText is used.
     */
    @JvmField
    var hasDuration = false
    /**
     * The inset most recently added to the brightness margins; setInsets subtracts it before
     * adding the new one.
     */
    @JvmField
    var appliedInset: Int = 0

    init {
        val scrubListener = ScrubListener(this, 1)
        // Inflated with attachToRoot false and then added by hand, so the returned view is the
        // layout root that the id lookups search.
        val view = LayoutInflater.from(context).inflate(2131558485, this, false)
        addView(view)
        controlGroup = requireChildView(view, 2131361884)
        lockContainer = requireChildView(view, 2131361900)
        playButton = requireChildView(view, 2131361901)
        // The result is discarded; the call only makes construction fail if this view is absent.
        requireChildView<Barrier>(view, 2131361926)
        requireChildView<Group>(view, 2131361927)
        centerGroup = requireChildView(view, 2131361940)
        brightnessIcon = requireChildView(view, 2131361941)
        brightnessBar = requireChildView(view, 2131361942)
        timeBar = requireChildView(view, 2131361959)
        timeBarContainer = requireChildView(view, 2131361965)
        castIcon = requireChildView(view, 2131361966)
        bufferingContainer = requireChildView(view, 2131362011)
        leftTouchArea = requireChildView(view, 2131362030)
        rightTouchArea = requireChildView(view, 2131362031)
        thumbnailContainer = requireChildView(view, 2131362181)
        castIconSecondary = requireChildView(view, 2131362182)
        bufferingBar = requireChildView(view, 2131362243)
        castContainer = requireChildView(view, 2131362430)
        castIconView = requireChildView(view, 2131362431)
        lockButtonContainer = requireChildView(view, 2131362433)
        lockIcon = requireChildView(view, 2131362434)
        fullscreenContainer = requireChildView(view, 2131362446)
        requireChildView<AppCompatImageView>(view, 2131362447)
        positionText = requireChildView(view, 2131362465)
        castButton = requireChildView(view, 2131362487)
        rewindContainer = requireChildView(view, 2131362512)
        rewindIcon = requireChildView(view, 2131362513)
        previousContainer = requireChildView(view, 2131362517)
        nextIcon = requireChildView(view, 2131362518)
        requireChildView<FrameLayout>(view, 2131362531)
        settingButton = requireChildView(view, 2131362533)
        seekTimeContainer = requireChildView(view, 2131362580)
        durationText = requireChildView(view, 2131362581)
        requireChildView<RoundableConstraintLayout>(view, 2131362633)
        thumbnailImage = requireChildView(view, 2131362634)
        forwardContainer = requireChildView(view, 2131362683)
        previousButton = requireChildView(view, 2131362684)
        timeLabel = requireChildView(view, 2131362687)
        bottomGroup = requireChildView(view, 2131362697)
        volumeIcon = requireChildView(view, 2131362698)
        progressBar = requireChildView(view, 2131362700)
        view as ConstraintLayout
        nextButton = settingButton
        // The overlay starts fully transparent; showControls fades alpha to 1.
        alpha = 0.0f
        castButton.setAlwaysVisible(false)
        // Each side area gets its own detector, so a tap on one side never counts toward a double
        // tap on the other.
        val rightDetector = GestureDetector(context, TapGestureListener(3))
        rightDetector.setOnDoubleTapListener(DoubleTapHandler(this, 0))
        val leftDetector = GestureDetector(context, TapGestureListener(2))
        leftDetector.setOnDoubleTapListener(DoubleTapHandler(this, 1))
        leftTouchArea.setOnTouchListener(SideTouchListener(this, leftDetector, 0))
        rightTouchArea.setOnTouchListener(SideTouchListener(this, rightDetector, 1))
        // Hooks the time bar's scrub events to this controller through scrubListener.
        timeBar.scrubListeners.add(scrubListener)
    }

    // Looks up a required child of the inflated layout, failing with the missing view's resource name.
    private fun <T : View> requireChildView(root: View, id: Int): T =
        ViewFinder.findChildViewById<T>(root, id)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

    /**
     * Walks a copy of thumbnailSlots, and each match overwrites the previous one, so with
     * overlapping ranges the last slot wins. Example: with slots [0,5000) and [5000,10000), 7000
     * picks index 1, while 10000 matches nothing because endMillis is exclusive.
     */
    private fun setThumbnail(thumbnailMillis: Long): Unit {
        var matchingIndex = -1
        var matchingSlot: ThumbnailSlot? = null
        thumbnailSlots.toList().forEachIndexed { index, thumbnail ->
            if (thumbnailMillis >= thumbnail.startMillis && thumbnailMillis < thumbnail.endMillis) {
                matchingIndex = index
                matchingSlot = thumbnail
            }
        }
        val matchingThumbnailSlot = matchingSlot?.let { IndexedSlot(matchingIndex, it) }
        val thumbnailImageView = this.thumbnailImage
        // The old image is cleared first so a stale frame never stays up when no new crop is set.
        thumbnailImageView.setImageDrawable(null)
        if (matchingThumbnailSlot != null) {
            val thumbnailSlot = matchingThumbnailSlot.slot
            val bitmap = this.thumbnailBitmaps[thumbnailSlot.imageKey]
            if (bitmap != null) {
                try {
                    // Bitmap.createBitmap throws IllegalArgumentException when the rectangle
                    // reaches outside the source bitmap, which sends control to the catch branch.
                    val croppedBitmap = Bitmap.createBitmap(
                        bitmap,
                        thumbnailSlot.x,
                        thumbnailSlot.y,
                        thumbnailSlot.w,
                        thumbnailSlot.h
                    )
                    thumbnailImageView.setImageBitmap(croppedBitmap)
                } catch (e: Exception) {
                    thumbnailImageView.setBackgroundColor(
                        ColorUtils.getColor(this.context, 2131099800)
                    )
                    // Once the entry is nulled, later scrubs over any slot with this imageKey show
                    // the placeholder until ThumbnailReloadTask runs in coroutineScope.
                    this.thumbnailBitmaps[thumbnailSlot.imageKey] = null
                    CoroutineBuilders.launch(
                        this.coroutineScope,
                        null,
                        ThumbnailReloadTask(matchingThumbnailSlot, this, thumbnailSlot, null),
                        3
                    )
                }
            } else {
                // Reached when the key was never loaded or was cleared after a failed crop.
                thumbnailImageView.setBackgroundColor(
                    ColorUtils.getColor(this.context, 2131099800)
                )
            }
        } else {
            thumbnailImageView.setBackgroundColor(ColorUtils.getColor(this.context, 2131099800))
        }
    }

    fun setConfig(config: MediaItemInfo): Unit {
        playerConfig = config
        // post queues the config action on the view's message queue, so it runs later on the UI
        // thread rather than inside this call.
        post(ControllerConfigAction(27, this, config))
    }

    /**
     * Cancels any running thumbnail job and drops all slots and cached bitmaps, so setThumbnail
     * shows only the placeholder until they are filled again.
     */
    fun reset(): Unit {
        val activeThumbnailJob = this.thumbnailJob
        activeThumbnailJob?.cancel(null)
        this.thumbnailSlots.clear()
        this.thumbnailBitmaps.clear()
        this.thumbnailImage.setImageDrawable(null)
        this.thumbnailImage.setBackgroundColor(ColorUtils.getColor(context, 2131099800))
    }

    /**
     * Returns at once unless the view is VISIBLE; the animated path fades alpha to 0 over 300 ms
     * and leaves the end of the fade to VisibilityAnimatorListener.
     */
    fun hideControls(animated: Boolean): Unit {
        if (visibility != View.VISIBLE) {
            return
        }
        if (animated) {
            animate()
                .alpha(0.0f)
                .setInterpolator(AccelerateInterpolator())
                .setDuration(300L).setListener(VisibilityAnimatorListener(this, 1))
        } else {
            visibility = View.GONE
        }
        // Removing the pending hideControlsRunnable keeps it from firing after this manual hide.
        hideHandler.removeCallbacks(hideControlsRunnable)
    }

    /**
     * Three branches: with both runnables set, it deactivates the PlaybackHost and runs
     * onCastRunnable; outside cast mode, it notifies the adapter and calls
     * onFullScreenIconClicked; in cast mode, it clears isCastMode, reattaches the host's player
     * view and calls onFullScreenClosed. Each cast to PlaybackHost, PlayerAdapter or
     * ExoPlayerWrapper throws ClassCastException if another type is present.
     */
    fun onPlayPauseClick(): Unit {
        if (onTapRunnable != null && onCastRunnable != null) {
            IconUtils.playPressAnimation(context, castIconSecondary)
            playerViewContract?.let { contract ->
                (contract as PlaybackHost).setActive(false)
            }
            // onCastRunnable was checked non-null in the branch condition.
            onCastRunnable!!.run()
        } else if (!isCastMode) {
            IconUtils.setIcon(context, castIconSecondary, 2131231423)
            player?.let { playerInstance ->
                (playerInstance as PlayerAdapter).notifyAction()
            }
            player?.let { playerInstance ->
                ((playerInstance as PlayerAdapter).delegate as ExoPlayerWrapper).onFullScreenIconClicked(context)
            }
        } else {
            IconUtils.setIcon(context, castIconSecondary, 2131231421)
            // This class only ever clears isCastMode; it never sets it to true.
            isCastMode = false
            playerViewContract?.let { contract ->
                val playerView = (contract as PlaybackHost).playerView as SolriRelPlayerView
                playerView.player?.let { viewPlayer ->
                    ((viewPlayer as PlayerAdapter).delegate as ExoPlayerWrapper).attachPlayerView(playerView)
                }
            }
            player?.let { playerInstance ->
                (playerInstance as PlayerAdapter).notifyAction()
            }
            player?.let { playerInstance ->
                ((playerInstance as PlayerAdapter).delegate as ExoPlayerWrapper).onFullScreenClosed(context)
            }
        }
    }

    /**
     * Every touch inside the overlay, children included, restarts the 3000 ms delay; removing the
     * callback first keeps a single pending copy.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        hideHandler.removeCallbacks(hideControlsRunnable)
        hideHandler.postDelayed(hideControlsRunnable, 3000L)
        return super.dispatchTouchEvent(event)
    }

    /**
     * Only stores the flag and swaps the icon; nothing in this method blocks input.
     */
    fun setLocked(locked: Boolean): Unit {
        this.isLocked = locked
        if (locked) {
            IconUtils.setIcon(context, lockIcon, 2131231430)
        } else {
            IconUtils.setIcon(context, lockIcon, 2131231433)
        }
    }

    fun seekBackward(): Unit {
        if (isSeekEnabled) {
            seekState = 2
            // Example: currentPosition 30000 with no config uses the 10-second default, giving
            // 30000 - 10000 = 20000.
            val newPosition = currentPosition - 1000 * (playerConfig?.seekIntervalSeconds ?: 10L)
            this.currentPosition = newPosition
            timeBar.setPosition(newPosition)
            // The buffered position is set to the same value as the play position.
            timeBar.setBufferedPosition(currentPosition)
            if (hasDuration) {
                // The third argument is the delegate's duration, or the stored duration when no
                // player is set.
                updateTimeText(
                    currentPosition,
                    duration,
                    player?.let { ((it as PlayerAdapter).delegate as ExoPlayerWrapper).getDurationMillis() } ?: duration
                )
            } else {
                updatePositionText(currentPosition)
            }
            IconUtils.playPressAnimation(context, rewindIcon)
            // The delegate is told only after the local bar and text have moved.
            player?.let { playerInstance ->
                ((playerInstance as PlayerAdapter).delegate as ExoPlayerWrapper).onSeekBackward()
            }
        }
    }

    fun seekForward(): Unit {
        if (isSeekEnabled) {
            seekState = 2
            // Example: currentPosition 30000 with seekIntervalSeconds 15 gives 30000 + 15000 =
            // 45000.
            val newPosition = currentPosition + 1000 * (playerConfig?.seekIntervalSeconds ?: 10L)
            this.currentPosition = newPosition
            timeBar.setPosition(newPosition)
            timeBar.setBufferedPosition(currentPosition)
            if (hasDuration) {
                updateTimeText(
                    currentPosition,
                    duration,
                    player?.let { ((it as PlayerAdapter).delegate as ExoPlayerWrapper).getDurationMillis() } ?: duration
                )
            } else {
                updatePositionText(currentPosition)
            }
            IconUtils.playPressAnimation(context, nextIcon)
            player?.let { playerInstance ->
                ((playerInstance as PlayerAdapter).delegate as ExoPlayerWrapper).onSeekForward()
            }
        }
    }

    /**
     * Returns if the view is already VISIBLE; otherwise it fades alpha to 1 over 300 ms, or shows
     * at once, and schedules hideControlsRunnable 3000 ms out.
     */
    fun showControls(animated: Boolean): Unit {
        if (visibility == View.VISIBLE) {
            return
        }
        if (animated) {
            animate()
                .alpha(1.0f)
                .setInterpolator(DecelerateInterpolator())
                .setDuration(300L).setListener(VisibilityAnimatorListener(this, 0))
        } else {
            visibility = View.VISIBLE
        }
        hideHandler.postDelayed(hideControlsRunnable, 3000L)
    }

    /**
     * The fixed label is shown while the stored currentPosition lies within 5% of durationMillis
     * around centerMillis; positionMillis only feeds the formatted text. For example, with
     * durationMillis 200000 and centerMillis 200000, the window is 190000..210000.
     */
    fun updateTimeText(
        positionMillis: Long,
        centerMillis: Long,
        durationMillis: Long
    ): Unit {
        val actualDuration = centerMillis.toDouble()
        // Example: durationMillis 60000 gives a threshold of 3000, so with centerMillis 60000 a
        // currentPosition of 58000 falls inside the window.
        val threshold = durationMillis * 0.05
        val currentPos = currentPosition.toDouble()
        // Both ends of the range are inclusive, so a position exactly threshold away still shows
        // the fixed label.
        if (currentPos in actualDuration - threshold..actualDuration + threshold) {
            positionText.text = context.getText(2131951852)
        } else {
            positionText.text = TimeFormatter.format(formatBuilder, formatter, positionMillis)
        }
    }

    /**
     * Sets positionText and durationText from the scrubbed position, slides the preview box along
     * the bar, then loads the thumbnail for that position.
     */
    fun onScrub(positionMillis: Long): Unit {
        if (hasDuration) {
            updateTimeText(
                positionMillis,
                duration,
                player?.let { ((it as PlayerAdapter).delegate as ExoPlayerWrapper).getDurationMillis() } ?: duration
            )
        } else {
            updatePositionText(positionMillis)
        }
        durationText.text = TimeFormatter.format(formatBuilder, formatter, positionMillis)
        val playHeadCenterX = timeBar.getPlayHeadCenterXPosition()
        val scrubberLeftX = timeBar.getScrubberLeftXPosition()
        val containerWidth = seekTimeContainer.measuredWidth
        val textEndX = positionText.x + positionText.width
        // measuredWidth is 0 before the first measure pass, and placement is skipped until then.
        if (containerWidth != 0) {
            val halfWidth = containerWidth / 2
            val minX = scrubberLeftX + halfWidth
            // Keeps the box between the scrubber's left edge and the end of positionText. Example:
            // width 200, scrubberLeftX 50, textEndX 1000: play head 120 gives x 50, play head 400
            // gives x 300, and play head 950 gives x 800.
            val newX = when {
                playHeadCenterX < minX -> scrubberLeftX.toFloat()
                playHeadCenterX + halfWidth <= textEndX -> playHeadCenterX.toFloat() - halfWidth
                else -> textEndX - containerWidth
            }
            seekTimeContainer.x = newX
        }
        setThumbnail(positionMillis)
    }

    fun updatePositionText(positionMillis: Long): Unit {
        positionText.text = TimeFormatter.format(formatBuilder, formatter, positionMillis)
    }

    /**
     * Each attach posts the stored config again, so a config set earlier is applied once the view
     * is in a window.
     */
    override fun onAttachedToWindow(): Unit {
        super.onAttachedToWindow()
        playerConfig?.let {
            setConfig(it)
        }
    }

    /**
     * Both states use the same call with zero delay; only the drawable id differs.
     */
    fun setCastIconEnable(enabled: Boolean): Unit {
        val animationDelay = 0L
        if (enabled) {
            IconUtils.loadIcon(context, castIcon, 2131231419, true, animationDelay)
        } else {
            IconUtils.loadIcon(context, castIcon, 2131231418, true, animationDelay)
        }
    }

    /**
     * The value is written as raw progress, so its meaning depends on the bar's max.
     */
    fun setDefaultBrightness(brightnessLevel: Int): Unit {
        brightnessBar.progress = brightnessLevel
    }

    /**
     * Example: bottom 0, left 0, right 0 and top 90 give an inset of 90; below SDK 28 only
     * bottomInset is used.
     */
    fun setInsets(displayCutoutCompat: SafeInsetCutout): Unit {
        // Widest of the cutout's safe insets
        var inset = displayCutoutCompat.bottomInset()
        val sdkInt = Build.VERSION.SDK_INT
        if (inset <= (if (sdkInt >= 28) SafeInsetReader.left(displayCutoutCompat.cutout) else 0)) {
            inset = if (sdkInt >= 28) SafeInsetReader.left(displayCutoutCompat.cutout) else 0
        }
        if (inset <= (if (sdkInt >= 28) SafeInsetReader.right(displayCutoutCompat.cutout) else 0)) {
            inset = if (sdkInt >= 28) SafeInsetReader.right(displayCutoutCompat.cutout) else 0
        }
        if (inset <= (if (sdkInt >= 28) SafeInsetReader.top(displayCutoutCompat.cutout) else 0)) {
            inset = if (sdkInt >= 28) SafeInsetReader.top(displayCutoutCompat.cutout) else 0
        }
        if (inset <= displayCutoutCompat.bottomInset()) {
            inset = displayCutoutCompat.bottomInset()
        }

        val brightnessIconParams = brightnessIcon.layoutParams as ConstraintLayout.LayoutParams
        // Only the change from the inset applied last time is added, so repeated calls keep the
        // brightness controls at their layout margin plus the current inset.
        brightnessIconParams.leftMargin += inset - appliedInset
        brightnessIcon.layoutParams = brightnessIconParams

        val brightnessBarParams = brightnessBar.layoutParams as ConstraintLayout.LayoutParams
        // Example: a base margin of 16 with a first inset of 80 becomes 96; a later call with
        // inset 0 brings it back to 96 + (0 - 80) = 16.
        brightnessBarParams.leftMargin += inset - appliedInset
        brightnessBar.layoutParams = brightnessBarParams
        appliedInset = inset

        val volumeIconParams = volumeIcon.layoutParams as ConstraintLayout.LayoutParams
        // Assigned rather than adjusted: the right margin is the left margin plus the inset, so
        // repeated calls do not add up, unlike the brightness margins.
        volumeIconParams.rightMargin = volumeIconParams.leftMargin + inset
        volumeIcon.layoutParams = volumeIconParams

        val progressBarParams = progressBar.layoutParams as ConstraintLayout.LayoutParams
        progressBarParams.rightMargin = progressBarParams.leftMargin + inset
        progressBar.layoutParams = progressBarParams
    }

    /**
     * Replaces every click listener on each call, and all of them hold this controller.
     */
    fun setPlayer(player: Player): Unit {
        this.player = player
        lockButtonContainer.setOnClickListener(ControllerClickListener(this, 1))
        previousContainer.setOnClickListener(ControllerClickListener(this, 2))
        rewindContainer.setOnClickListener(ControllerClickListener(this, 3))
        thumbnailContainer.setOnClickListener(ControllerClickListener(this, 4))
        castContainer.setOnClickListener(ControllerClickListener(this, 5))
        previousButton.setOnClickListener(ControllerClickListener(this, 6))
        playButton.setOnClickListener(ControllerClickListener(this, 7))
        nextButton.setOnClickListener(ControllerClickListener(this, 8))
        timeBarContainer.setOnClickListener(ControllerClickListener(this, 9))
        fullscreenContainer.setOnClickListener(ControllerClickListener(this, 0))
        // Volume is scaled by 100 and truncated, so 0.5 gives 50 and 0.333 gives 33.
        this.player?.let { playerInstance ->
            progressBar.progress =
                ((playerInstance as PlayerAdapter).delegate as ExoPlayerWrapper).getVolume().times(100).toInt()
        } ?: run {
            progressBar.progress = 100
        }
    }

    fun setPlayerViewContract(playerContract: PlayerViewContract): Unit {
        this.playerViewContract = playerContract
    }

    /**
     * Only stored here; nothing in this class runs it.
     */
    fun setPlaylistAction(action: Runnable): Unit {
        this.playlistAction = action
    }

    companion object {
        @JvmField
        val DEFAULT_TIMEOUT_FLAG = 0
    }
}
