/*
 * Drives a TV player's control overlay: it inflates its layout, binds the child views, and fades
 * the whole overlay in and out while tracking play state, time texts and a storyboard thumbnail
 * preview. showControls and hideControls flip controlsShown and animate alpha over 300 ms, and
 * each key release reschedules hideRunnable 10 seconds later unless keepControlsVisible is set.
 * setStoryBoard must run before thumbnails can appear: it fills storyBoardSlots and starts an IO
 * coroutine that prefetches the slot images into bitmapCache. updateThumbnail then places the
 * preview over the playhead and crops the matching slot out of a cached bitmap, while the player,
 * TvContract and action runnables arrive through setters.
 */
package com.solrirel.bytearkplayercore.ui.component.tv.player_controller

import C5.TvContractImpl
import H4.SettingItem
import J.ColorUtils
import J4.ControllerRunnable
import J4.MediaItemRunnable
import J4.SettingClick
import J4.TimeBarListener
import J4.ViewKeyListener
import K4.TvContract
import N4.VisibilityAnimatorListener
import O4.Logger
import Q5.TimeFormatter
import E5.SettingItemFactory
import a4.ExoPlayerWrapper
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.content.Context
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.solrirel.bytearkplayercore.R
import com.solrirel.bytearkplayercore.ui.component.player_time_bar.SolriRelTimeBar
import com.solrirel.bytearkplayercore.ui.component.seek_button.SolriRelSeekButton
import com.solrirel.bytearkplayercore.ui.component.tv.player_view.SolriRelTvPlayerView
import com.solrirel.bytearkplayercore.ui.component.utility_component.RoundableConstraintLayout
import d7.PlayerAdapter
import g7.ViewFinder
import pa.IconUtils
import r4.AdInfoHolder
import r4.ThumbnailSlot
import v4.Player
import w4.MediaItemInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import java.util.Collections
import java.util.Formatter
import java.util.Locale

class SolriRelTvController(
    context: Context,
    attrs: AttributeSet
) : FrameLayout(context, attrs) {

    /**
     * Set true when the fade-in starts in showControls and false in hideControls; the focus
     * listener and updatePlayButton switch icons only while it is true.
     */
    @JvmField
    var controlsShown = false

    @JvmField
    var extraFlag = false

    /**
     * When true, showControls also reveals the previous and next buttons; otherwise it leaves
     * their visibility as it was.
     */
    @JvmField
    var showExtraButtons = false

    /**
     * When true, a key release cancels the pending hideRunnable without scheduling it again.
     */
    @JvmField
    var keepControlsVisible = false

    /**
     * setStoryBoard clears this at its start and sets it again before adding the new slots.
     */
    @JvmField
    var storyBoardReady = false

    /**
     * resetHideTimer casts this to PlayerAdapter wrapping an ExoPlayerWrapper, so any other Player
     * type throws ClassCastException there.
     */
    @JvmField
    var player: Player? = null

    /**
     * When non-null, it is posted through a MediaItemRunnable on attach and each time showControls
     * reveals the child views.
     */
    @JvmField
    var storyBoard: MediaItemInfo? = null

    @JvmField
    var playerViewContract: TvContract? = null

    @JvmField
    var pendingPosition: Long = 0

    @JvmField
    var pendingDuration: Long = 0

    @JvmField
    var audioSettingRunnable: Runnable? = null

    @JvmField
    var videoSettingRunnable: Runnable? = null

    @JvmField
    var playlistActionRunnable: Runnable? = null

    @JvmField
    var backActionRunnable: Runnable? = null

    /**
     * The prefetch coroutine started by setStoryBoard; it is cancelled before a new storyboard
     * replaces the slots.
     */
    @JvmField
    var storyBoardJob: Job? = null

    /**
     * Last value passed to updatePlayButton; it picks pause or play icons and decides whether
     * resetHideTimer pauses or plays.
     */
    @JvmField
    var playing = false

    @JvmField
    var pendingFlag = false

    @JvmField
    val logger: Logger = Logger(SolriRelTvController::class.java.name, 0)

    /**
     * Backing buffer for timeFormatter, shared by every TimeFormatter call in this class.
     */
    @JvmField
    val timeBuilder: StringBuilder = StringBuilder()

    /**
     * When true, updateTimeTexts blanks both time texts and showControls shows settingsPanel in
     * place of the time bar.
     */
    @JvmField
    var isLive = false

    @JvmField
    val timeFormatter: Formatter =
        Formatter(timeBuilder, Locale.getDefault())

    /**
     * Makes showControls toggle visibility to VISIBLE and then INVISIBLE once, on its first call
     * only.
     */
    @JvmField
    var firstLayout = true

    /**
     * Only hideRunnable is posted here, so removeCallbacks on it cancels just the auto-hide
     * countdown.
     */
    @JvmField
    val hideHandler = Handler(Looper.getMainLooper())

    @JvmField
    val hideRunnable = ControllerRunnable(this, 4)

    @JvmField
    val uiHandler = Handler(Looper.getMainLooper())

    @JvmField
    val updateRunnable = ControllerRunnable(this, 5)

    @JvmField
    val progressRunnable = ControllerRunnable(this, 6)

    /**
     * SupervisorJob keeps one failed download from cancelling its sibling coroutines;
     * Dispatchers.IO suits the blocking Glide get calls.
     */
    @JvmField
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Time-ranged crop regions of storyboard sheets, filled by setStoryBoard and read on the main
     * thread by setThumbnail.
     */
    @JvmField
    val storyBoardSlots = ArrayList<ThumbnailSlot>()

    /**
     * Synchronized because IO coroutines write it while setThumbnail reads it on the main thread;
     * a null value means no usable bitmap for that image yet.
     */
    @JvmField
    val bitmapCache: MutableMap<String, Bitmap?> = Collections.synchronizedMap(HashMap())

    /**
     * Shows the frame for positionMs by cropping the matching slot's x, y, w, h rectangle out of
     * its cached sheet bitmap, and shows only the placeholder color when no slot matches or the
     * sheet is not cached. Ranges are half-open: a slot spanning 0 to 5000 does not match 5000, so
     * that position falls to the next slot.
     */
    private fun setThumbnail(positionMs: Long) {
        // The last slot whose time range covers the position wins
        var foundIndex = -1
        var foundSlot: ThumbnailSlot? = null
        storyBoardSlots.forEachIndexed { index, slot ->
            if (positionMs >= slot.start && positionMs < slot.end) {
                foundIndex = index
                foundSlot = slot
            }
        }
        val foundSlotWithIndex = foundSlot?.let { Pair(foundIndex, it) }
        val imageView = thumbnailImage
        // Clearing first means a miss never leaves the previous frame on screen.
        imageView.setImageDrawable(null)
        if (foundSlotWithIndex != null) {
            val slot = foundSlotWithIndex.second
            val cachedBitmap = bitmapCache[slot.image]
            if (cachedBitmap != null) {
                try {
                    val cropped = Bitmap.createBitmap(
                        cachedBitmap,
                        slot.x,
                        slot.y,
                        slot.w,
                        slot.h
                    )
                    imageView.setImageBitmap(cropped)
                } catch (_: Exception) {
                    imageView.setBackgroundColor(ColorUtils.resolveColor(context, R.color.ba_held_text_color))
                    bitmapCache[slot.image] = null
                    scope.launch {
                        try {
                            // The blocking get is done on the IO scope; a failure leaves the cache
                            // entry null.
                            val newBitmap = Glide.with(context)
                                .asBitmap()
                                .load(slot.image)
                                .submit()
                                .get()
                            bitmapCache[slot.image] = newBitmap
                        } catch (_: Exception) {
                        }
                    }
                }
            } else {
                // The slot matched but its sheet has not been downloaded yet.
                imageView.setBackgroundColor(ColorUtils.resolveColor(context, R.color.ba_held_text_color))
            }
        } else {
            imageView.setBackgroundColor(ColorUtils.resolveColor(context, R.color.ba_held_text_color))
        }
    }

    @JvmField
    val bottomBarView: View

    @JvmField
    val timeLeftText: AppCompatTextView

    @JvmField
    val timeRightText: AppCompatTextView

    @JvmField
    val timeBar: SolriRelTimeBar

    @JvmField
    val playPauseButton: AppCompatImageView

    @JvmField
    val thumbnailButton: AppCompatImageView

    @JvmField
    val currentTimeText: AppCompatTextView

    @JvmField
    val durationText: AppCompatTextView

    @JvmField
    val previousButton: AppCompatImageView

    @JvmField
    val nextButton: AppCompatTextView

    @JvmField
    val menuLayout: LinearLayoutCompat

    @JvmField
    val thumbnailLayout: ConstraintLayout

    @JvmField
    val thumbnailTimeText: AppCompatTextView

    @JvmField
    val thumbnailImage: AppCompatImageView

    @JvmField
    val loadingBar: ProgressBar

    @JvmField
    val modeButton: AppCompatImageView

    @JvmField
    val forwardButton: SolriRelSeekButton

    @JvmField
    val rewindButton: SolriRelSeekButton

    @JvmField
    val settingsPanel: RoundableConstraintLayout

    @JvmField
    val nextItemView: SettingItem

    init {
        val timeBarListener = TimeBarListener(this)
        // Load the layout manually
        val rootView = LayoutInflater.from(context).inflate(R.layout.core_tv_layout_player_controller, this, false)
        addView(rootView)

        // Builds the exception thrown for any absent child, naming the resource so the broken
        // layout id is visible in the crash.
        fun missingView(id: Int) = NullPointerException(
            "Missing required view with ID: " + rootView.resources.getResourceName(id)
        )

        // Manually bind views; every one of them is required
        val playerThumbSelectButton = ViewFinder.findChildViewById(rootView, R.id.playerThumbSelectButton) as AppCompatImageView?
            ?: throw missingView(R.id.playerThumbSelectButton)
        val leftLayout = ViewFinder.findChildViewById(rootView, R.id.playerActionLeftLayout) as LinearLayoutCompat?
            ?: throw missingView(R.id.playerActionLeftLayout)
        val playerSeekBar = ViewFinder.findChildViewById(rootView, R.id.playerSeekBar) as SolriRelTimeBar?
            ?: throw missingView(R.id.playerSeekBar)
        val playerNextButton = ViewFinder.findChildViewById(rootView, R.id.playerNextButton) as AppCompatImageView?
            ?: throw missingView(R.id.playerNextButton)
        val middleLeftText = ViewFinder.findChildViewById(rootView, R.id.playerActionMiddleLeftText) as AppCompatTextView?
            ?: throw missingView(R.id.playerActionMiddleLeftText)
        val settingLayout = ViewFinder.findChildViewById(rootView, R.id.playerSettingLayout) as RoundableConstraintLayout?
            ?: throw missingView(R.id.playerSettingLayout)
        val playerLoadingProgressBar = ViewFinder.findChildViewById(rootView, R.id.playerLoadingProgressBar) as ProgressBar?
            ?: throw missingView(R.id.playerLoadingProgressBar)
        val playerPreviousButton = ViewFinder.findChildViewById(rootView, R.id.playerPreviousButton) as AppCompatImageView?
            ?: throw missingView(R.id.playerPreviousButton)
        val playerActionMiddleRightText = ViewFinder.findChildViewById(rootView, R.id.playerActionMiddleRightText) as AppCompatTextView?
            ?: throw missingView(R.id.playerActionMiddleRightText)
        val playerActionRightText = ViewFinder.findChildViewById(rootView, R.id.playerActionRightText) as AppCompatTextView?
            ?: throw missingView(R.id.playerActionRightText)
        val playerForwardButton = ViewFinder.findChildViewById(rootView, R.id.playerForwardButton) as SolriRelSeekButton?
            ?: throw missingView(R.id.playerForwardButton)
        val playerRewindButton = ViewFinder.findChildViewById(rootView, R.id.playerRewindButton) as SolriRelSeekButton?
            ?: throw missingView(R.id.playerRewindButton)
        val playerActionBottomLayout = ViewFinder.findChildViewById(rootView, R.id.playerActionBottomLayout) as ConstraintLayout?
            ?: throw missingView(R.id.playerActionBottomLayout)
        val playerThumbImageText = ViewFinder.findChildViewById(rootView, R.id.playerThumbImageText) as AppCompatTextView?
            ?: throw missingView(R.id.playerThumbImageText)
        val playerActionLeftText = ViewFinder.findChildViewById(rootView, R.id.playerActionLeftText) as AppCompatTextView?
            ?: throw missingView(R.id.playerActionLeftText)
        // Looked up only to confirm it exists; the result is not kept.
        ViewFinder.findChildViewById(rootView, R.id.playerThumbImageLayout) as RoundableConstraintLayout?
            ?: throw missingView(R.id.playerThumbImageLayout)
        val playerThumbImage = ViewFinder.findChildViewById(rootView, R.id.playerThumbImage) as AppCompatImageView?
            ?: throw missingView(R.id.playerThumbImage)
        val playerQualitySelectText = ViewFinder.findChildViewById(rootView, R.id.playerQualitySelectText) as AppCompatTextView?
            ?: throw missingView(R.id.playerQualitySelectText)
        val playerController = ViewFinder.findChildViewById(rootView, R.id.playerController)
            ?: throw missingView(R.id.playerController)
        val playerModeSelectButton = ViewFinder.findChildViewById(rootView, R.id.playerModeSelectButton) as AppCompatImageView?
            ?: throw missingView(R.id.playerModeSelectButton)

        // Assigning the fields manually
        bottomBarView = playerController
        timeLeftText = playerQualitySelectText
        timeRightText = playerActionLeftText
        timeBar = playerSeekBar
        playPauseButton = playerModeSelectButton
        thumbnailButton = playerThumbSelectButton
        currentTimeText = middleLeftText
        durationText = playerActionRightText
        previousButton = playerPreviousButton
        nextButton = playerActionMiddleRightText
        menuLayout = leftLayout
        thumbnailLayout = playerActionBottomLayout
        thumbnailTimeText = playerThumbImageText
        thumbnailImage = playerThumbImage
        loadingBar = playerLoadingProgressBar
        modeButton = playerNextButton
        forwardButton = playerRewindButton
        rewindButton = playerForwardButton
        settingsPanel = settingLayout
        // Stops any running playhead animation and sets its scale to 0, so the playhead starts out
        // hidden.
        val animator = timeBar.playheadAnimator
        if (animator.isStarted) {
            animator.cancel()
        }
        timeBar.playheadScale = 0f
        timeBar.invalidate()
        // Starting fully transparent lets the first showControls fade in from alpha 0.
        alpha = 0f
        val playSettingTitle = resources.getString(R.string.tv_play_setting_title)
        // Each menu row gets a SettingClick built with this controller and its own index, 0, 1 or
        // 2.
        val modeTitleRowView = SettingItemFactory.createItem(
            context = context,
            iconResId = R.drawable.vector_menu_ico_mode,
            text = playSettingTitle,
            callback = SettingClick(this, 0)
        )
        val audioTrackRowView = SettingItemFactory.createItem(
            context = context,
            iconResId = R.drawable.vector_menu_ico_track,
            text = resources.getString(R.string.tv_audio_setting_title),
            callback = SettingClick(this, 1)
        )
        nextItemView = SettingItemFactory.createItem(
            context = context,
            iconResId = R.drawable.baseline_auto_awesome_motion_24,
            text = resources.getString(R.string.tv_next_title),
            callback = SettingClick(this, 2)
        )
        menuLayout.addView(
            modeTitleRowView
        )
        menuLayout.addView(
            audioTrackRowView
        )
        menuLayout.addView(
            nextItemView
        )
        // While the controls are shown, focus swaps between the focused and unfocused variant of
        // the play or pause icon.
        playPauseButton.setOnFocusChangeListener { _, hasFocus ->
            if (controlsShown) {
                if (playing) {
                    if (hasFocus) {
                        IconUtils.setIcon(context, playPauseButton, R.drawable.button_pause)
                    } else {
                        IconUtils.setIcon(context, playPauseButton, R.drawable.vector_ico_pause)
                    }
                } else {
                    if (hasFocus) {
                        IconUtils.setIcon(context, playPauseButton, R.drawable.vector_button_play)
                    } else {
                        IconUtils.setIcon(context, playPauseButton, R.drawable.vector_ico_play)
                    }
                }
            }
        }
        playPauseButton.setOnKeyListener(ViewKeyListener(this, 0))
        // Registers the listener created at the top of init for scrub events from the time bar.
        timeBar.scrubListeners.add(timeBarListener)
    }

    /**
     * Records the play state and updates icons: with the controls shown it picks the focused or
     * unfocused variant and reloads modeButton through Glide; with them hidden it only loads the
     * plain icon into playPauseButton.
     */
    fun updatePlayButton(isPlaying: Boolean) {
        playing = isPlaying
        if (isPlaying) {
            if (controlsShown) {
                if (playPauseButton.isFocused) {
                    IconUtils.setIcon(context, playPauseButton, R.drawable.button_pause)
                } else {
                    IconUtils.setIcon(context, playPauseButton, R.drawable.vector_ico_pause)
                }
                Glide.with(context).load(2131231450).into(modeButton)
                IconUtils.refresh(modeButton, context)
            } else {
                Glide.with(context).load(R.drawable.vector_ico_pause).into(playPauseButton)
            }
        } else if (controlsShown) {
            if (playPauseButton.isFocused) {
                IconUtils.setIcon(context, playPauseButton, R.drawable.vector_button_play)
            } else {
                IconUtils.setIcon(context, playPauseButton, R.drawable.vector_ico_play)
            }
            Glide.with(context).load(2131231448).into(modeButton)
            IconUtils.refresh(modeButton, context)
        } else {
            Glide.with(context).load(R.drawable.vector_ico_play).into(playPauseButton)
        }
    }

    /**
     * Only acts while the overlay is VISIBLE: the animated path fades alpha to 0 over 300 ms and
     * hands the end to a VisibilityAnimatorListener, while the immediate path sets GONE at once.
     */
    fun hideControls(animate: Boolean) {
        if (visibility == VISIBLE) {
            controlsShown = false
            if (animate) {
                animate()
                    .alpha(0f)
                    .setInterpolator(AccelerateInterpolator())
                    .setDuration(300L)
                    .setListener(VisibilityAnimatorListener(this, 1))
            } else {
                visibility = GONE
            }
            // Focus moves to the player view's aspectRatioLayout so it does not stay on a control
            // that is being hidden.
            playerViewContract?.let {
                // The casts require a TvContractImpl whose playerView is a SolriRelTvPlayerView;
                // anything else throws ClassCastException.
                val playerView = (it as TvContractImpl).playerView as SolriRelTvPlayerView
                playerView.aspectRatioLayout.requestFocus()
            }
            // The countdown is no longer needed once the overlay is hidden.
            hideHandler.removeCallbacks(hideRunnable)
        }
        // Posted on every call, whether or not the overlay was visible.
        post(ControllerRunnable(this, 1))
    }

    /**
     * Previous and next become GONE and give up their layout space; every other view becomes
     * INVISIBLE and keeps its space.
     */
    fun hideAllViews() {
        bottomBarView.visibility = View.INVISIBLE
        timeLeftText.visibility = View.INVISIBLE
        timeRightText.visibility = View.INVISIBLE
        timeBar.visibility = View.INVISIBLE
        playPauseButton.visibility = View.INVISIBLE
        thumbnailButton.visibility = View.INVISIBLE
        currentTimeText.visibility = View.INVISIBLE
        durationText.visibility = View.INVISIBLE
        previousButton.visibility = View.GONE
        nextButton.visibility = View.GONE
        menuLayout.visibility = View.INVISIBLE
        thumbnailLayout.visibility = View.INVISIBLE
        loadingBar.visibility = View.INVISIBLE
        modeButton.visibility = View.INVISIBLE
        forwardButton.visibility = View.INVISIBLE
        rewindButton.visibility = View.INVISIBLE
        settingsPanel.visibility = View.INVISIBLE
    }

    /**
     * Toggles playback through the player, then restarts the 10-second hide countdown; playing
     * itself is not changed here and only follows the next updatePlayButton call.
     */
    fun resetHideTimer() {
        if (playing) {
            player?.let {
                ((it as PlayerAdapter).exoPlayer as ExoPlayerWrapper).pause()
            }
        } else {
            player?.let {
                ((it as PlayerAdapter).exoPlayer as ExoPlayerWrapper).play()
            }
        }
        // Removing before posting keeps a single pending hideRunnable.
        hideHandler.removeCallbacks(hideRunnable)
        hideHandler.postDelayed(hideRunnable, 10000L)
    }

    /**
     * Only key releases touch the countdown: ACTION_UP cancels the pending hideRunnable and posts
     * it again unless keepControlsVisible is set, and ACTION_DOWN passes straight through. Both
     * paths still dispatch the event normally.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        event?.let {
            if (it.action == KeyEvent.ACTION_UP) {
                hideHandler.removeCallbacks(hideRunnable)
                if (!keepControlsVisible) {
                    hideHandler.postDelayed(hideRunnable, 10000L)
                }
                return super.dispatchKeyEvent(it)
            }
        }
        return super.dispatchKeyEvent(event)
    }

    fun showControls() {
        // On the first call only, visibility is cycled through VISIBLE to INVISIBLE before the
        // normal path runs.
        if (firstLayout) {
            visibility = VISIBLE
            visibility = INVISIBLE
            firstLayout = false
        }
        // Child visibilities are set only when the controls are not already shown, and the
        // container is set to GONE first so the later check starts the fade-in.
        if (!controlsShown) {
            visibility = GONE
            storyBoard?.let {
                post(MediaItemRunnable(it, this, 1))
            }
            bottomBarView.visibility = View.VISIBLE
            timeLeftText.visibility = View.VISIBLE
            timeRightText.visibility = View.VISIBLE
            playPauseButton.visibility = View.VISIBLE
            thumbnailButton.visibility = View.VISIBLE
            durationText.visibility = View.VISIBLE
            if (showExtraButtons) {
                previousButton.visibility = View.VISIBLE
                nextButton.visibility = View.VISIBLE
            }
            // Live content shows the settings panel instead of the seek bar; the current-time text
            // is shown either way.
            if (isLive) {
                settingsPanel.visibility = View.VISIBLE
                currentTimeText.visibility = View.VISIBLE
                timeBar.visibility = View.INVISIBLE
            } else {
                settingsPanel.visibility = View.INVISIBLE
                currentTimeText.visibility = View.VISIBLE
                timeBar.visibility = View.VISIBLE
            }
        }
        // When the controls were already shown and visible, this is skipped and only the trailing
        // post runs.
        if (visibility != VISIBLE) {
            controlsShown = true
            animate()
                .alpha(1f)
                .setInterpolator(DecelerateInterpolator())
                .setDuration(300L)
                .setListener(VisibilityAnimatorListener(this, 0))
            // Starts the 10-second auto-hide from the moment the fade-in begins.
            hideHandler.postDelayed(hideRunnable, 10000L)
        }
        post(ControllerRunnable(this, 7))
    }

    /**
     * Updates the time texts, labels and moves the preview, then loads the frame for the position.
     * Positioning example with a 200 px preview, timeBar.x of 100 and a right bound of 1100 gives
     * a half width of 100 and a left limit of 200: a playhead at 150 pins the preview to x 100, a
     * playhead at 600 centers it at x 500, and a playhead at 1050 pins it to x 900.
     */
    fun updateThumbnail(
        position: Long,
        duration: Long
    ) {
        updateTimeTexts(position, duration)
        Logger.log("[updateThumbnail : position $position]")
        // Thumbnail time
        thumbnailTimeText.text = TimeFormatter.formatTime(
            builder = timeBuilder,
            formatter = timeFormatter,
            value = position
        )
        // Adding timeBar.x puts the playhead center in the same coordinates as timeBarMin and
        // timeBarMax.
        val playHeadXPosition =
            timeBar.getPlayHeadCenterXPosition() + (timeBar.x)
        val thumbMeasuredWidth = thumbnailLayout.measuredWidth
        val timeBarMin = timeBar.x
        // The right bound is the duration text's right edge, not the end of the time bar.
        val timeBarMax = durationText.x + durationText.width
        // Keep the thumbnail centered on the playhead without leaving the time bar
        if (thumbMeasuredWidth != 0) {
            val thumbHalfMeasuredWidth = (thumbMeasuredWidth / 2).toFloat()
            val left = thumbHalfMeasuredWidth + timeBarMin
            thumbnailLayout.x = when {
                playHeadXPosition < left -> {
                    timeBarMin
                }

                playHeadXPosition + thumbHalfMeasuredWidth <= timeBarMax -> {
                    playHeadXPosition - thumbHalfMeasuredWidth
                }

                else -> {
                    timeBarMax - thumbMeasuredWidth
                }
            }
        }
        setThumbnail(position)
    }

    /**
     * For on-demand content, durationText shows the remaining time: a duration of 600000 ms at
     * position 150000 ms shows 450000 ms. Live content blanks both texts.
     */
    fun updateTimeTexts(position: Long, duration: Long) {
        if (isLive) {
            durationText.text = ""
            currentTimeText.text = ""
        } else {
            currentTimeText.text = TimeFormatter.formatDuration(
                builder = timeBuilder,
                formatter = timeFormatter,
                value = position
            )
            durationText.text = TimeFormatter.formatDuration(
                builder = timeBuilder,
                formatter = timeFormatter,
                value = duration - position
            )
        }
    }

    /**
     * Posts the current storyboard again on each attach.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        storyBoard?.let { info ->
            storyBoard = info
            post(MediaItemRunnable(info, this, 0))
        }
    }

    /**
     * Runs after the superclass detach.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops storyboard downloads and the auto-hide. The scope itself stays usable, so a later
        // setStoryBoard downloads again, and the next key release restarts the auto-hide.
        scope.coroutineContext.cancelChildren()
        hideHandler.removeCallbacks(hideRunnable)
    }

    fun setAudioSettingRunnable(runnable: Runnable) {
        audioSettingRunnable = runnable
    }

    fun setBackActionRunnable(runnable: Runnable) {
        backActionRunnable = runnable
    }

    /**
     * Required before resetHideTimer can change playback; the casts there define which Player
     * types work.
     */
    fun setPlayer(
        player: Player
    ) {
        this.player = player
    }

    /**
     * hideControls later casts this contract to TvContractImpl, so other implementations throw
     * there.
     */
    fun setPlayerViewContract(
        contract: TvContract
    ) {
        playerViewContract = contract
    }

    fun setPlaylistActionRunnable(runnable: Runnable) {
        playlistActionRunnable = runnable
    }

    /**
     * Replaces the storyboard: it cancels the earlier prefetch, empties the slots and cache, shows
     * the placeholder, then adds the new slots and starts prefetching their images.
     */
    fun setStoryBoard(
        storyBoard: AdInfoHolder
    ) {
        storyBoardReady = false
        // The coroutine checks for cancellation through isActive between slots and at each yield.
        storyBoardJob?.cancel()
        storyBoardSlots.clear()
        bitmapCache.clear()
        thumbnailImage.setImageDrawable(null)
        thumbnailImage.setBackgroundColor(ColorUtils.resolveColor(context, R.color.ba_held_text_color))
        storyBoardReady = true
        storyBoardSlots.addAll(storyBoard.slots)
        // Pre-cache the storyboard images in the background
        storyBoardJob = scope.launch {
            // Iterates a copy, so a later setStoryBoard clearing the list on the main thread
            // cannot disturb this loop.
            for (slot in storyBoardSlots.toList()) {
                if (!isActive) break
                try {
                    // Slots that share one sheet image download it only once, because the loop
                    // runs in order and checks the cache first.
                    if (bitmapCache[slot.image] == null) {
                        bitmapCache[slot.image] = Glide
                            .with(context)
                            .asBitmap()
                            .load(slot.image)
                            .submit()
                            .get()
                    }
                } catch (_: Exception) {
                }
                // Gives a suspension point after each slot so cancellation and other coroutines
                // get a turn between downloads.
                yield()
            }
        }
    }

    fun setVideoSettingRunnable(runnable: Runnable) {
        videoSettingRunnable = runnable
    }

    companion object {

        const val defaultZero = 0
    }
}
