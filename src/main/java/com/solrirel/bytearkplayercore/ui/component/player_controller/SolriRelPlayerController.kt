/*
 * Draws a player control overlay: it inflates its layout, looks up every child view at
 * construction, and fails fast if any view is missing. Gesture detectors and click listeners route
 * touches to a Player, which `setPlayer` supplies. Visibility fades over 300 ms and auto-hides
 * through a 3000 ms timer on the main `handler`; every touch restarts that timer. Seek buttons
 * move a local `pendingPosition` first, then ask the player to seek. `updateProgress` drives the
 * time or live label and slides the thumbnail preview over the time bar. It also crops a sprite
 * tile from `bitmapCache` using `pendingSlots`, and `clearThumbnailPreview` empties both.
 */
package com.solrirel.bytearkplayercore.ui.component.player_controller

import A9.d_2

import B4.PlayerViewContract

import R7.PlaybackHost

import S5.f_2

import W8.g_2

import X0.ControllerConfigAction

import X8.i_2

import android.content.Context
import android.graphics.Bitmap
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

import com.solrirel.bytearkplayercore.R
import com.solrirel.bytearkplayercore.ui.component.player_time_bar.SolriRelTimeBar
import com.solrirel.bytearkplayercore.ui.component.player_view.SolriRelPlayerView
import com.solrirel.bytearkplayercore.ui.component.utility_component.RoundableConstraintLayout

import d7.PlayerAdapter

import g7.u0_2

import java.util.Formatter
import java.util.HashMap
import java.util.Locale

import N4.VisibilityAnimatorListener

import pa.IconUtils

import r4.ThumbnailSlot

import t9.C_2
import t9.n0_2

import v4.Player

import w4.MediaItemInfo

import y9.c_2

import z4.ClickListener
import z4.ControllerRefreshAction
import z4.DoubleTapListener
import z4.GestureListener
import z4.ThumbnailLoader
import z4.TimeBarListener
import z4.TouchListener

import a4.ExoPlayerWrapper

class SolriRelPlayerController(context: Context, attrs: AttributeSet) :
    FrameLayout(context, attrs) {

    /**
     * Seek target that `rewind` and `fastForward` shift by one increment and push to the time bar.
     * No bound is applied here, so 5 000 minus a 10 000 step gives -5 000.
     */
    var pendingPosition = 0L
    /**
     * Centre of the live window in `updateLiveLabel`, and the fallback span when no player is set.
     */
    var liveEdgePosition = 0L
    /**
     * Chooses between `updateLiveLabel` and `updateTimeLabel` in `updateProgress`, `rewind` and
     * `fastForward`.
     */
    var isLive = false
    /**
     * `toggleCast` runs its stop branch while this is true. Within this class the flag is only
     * ever cleared.
     */
    var isCasting = false
    /**
     * When both `onCastStart` and `onCastStop` are non-null, `toggleCast` runs `onCastStart` and
     * skips the built-in cast path. `onCastStop` itself is not run in this class.
     */
    var onCastStart: Runnable? = null
    var onCastStop: Runnable? = null
    private var settingAction: Runnable? = null
    private var playlistAction: Runnable? = null
    var backAction: Runnable? = null
    /**
     * `clearThumbnailPreview` calls `c(null)` on this job.
     */
    var thumbnailJob: n0_2? = null
    private var playerViewContract: PlayerViewContract? = null
    var isMuted = false
    /**
     * Gate for `rewind` and `fastForward`; while false, both do nothing.
     */
    var isSeekEnabled = false
    private var player: Player? = null
    var currentMediaItem: MediaItemInfo? = null

    val formatterBuilder = StringBuilder()
    /**
     * Writes into `formatterBuilder`, and both are always passed together to `Q5.b_2.v`, so every
     * label update reuses one buffer.
     */
    val formatter = Formatter(formatterBuilder, Locale.getDefault())

    /**
     * Bound to the main looper, so the hide runnable runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Posted 3000 ms after controls show and after each touch, and removed by `hideControls`.
     */
    val hideControlsRunnable = ControllerRefreshAction(this, 0)

    /**
     * Scope handed to `C_2.p` when a cached sprite sheet cannot be cropped.
     */
    val uiScope: c_2 = C_2.b(f_2.t(C_2.c(), d_2.c))

    /**
     * Slots with a time range, a sheet URL and a crop rectangle. `setThumbnail` picks one per
     * position.
     */
    val pendingSlots = mutableListOf<ThumbnailSlot>()
    /**
     * Keyed by slot `imageUrl`. A null value is treated like a missing sheet, and a failed crop
     * stores null here.
     */
    val bitmapCache = HashMap<String, Bitmap?>()

    /**
     * Starts at 3, and each seek step sets it to 2.
     */
    var showState = 3

    val settingsTouchArea: View
    val playerTouchArea: View
    val backgroundLayout: FrameLayout
    val castIcon: AppCompatImageView
    val castButton: MediaRouteButton
    val muteButtonLayout: FrameLayout
    val muteIcon: AppCompatImageView
    val liveLayout: FrameLayout
    val anchorLabel: TextView
    val backLayout: FrameLayout
    val settingLayout: FrameLayout
    val settingIcon: AppCompatImageView
    val playlistLayout: FrameLayout
    val playlistIcon: AppCompatImageView
    val fastForwardLayout: FrameLayout
    val playPauseIcon: AppCompatImageView
    val rewindLayout: FrameLayout
    val forwardIcon: AppCompatImageView
    val forwardLayout: FrameLayout
    val rewindIcon: AppCompatImageView
    val timeBar: SolriRelTimeBar
    val infoLabel: TextView
    val bufferProgress: ProgressBar
    val castLayout: FrameLayout
    val thumbnailPreview: ConstraintLayout
    val thumbnailImage: AppCompatImageView
    val thumbnailLabel: TextView

    init {
        // Created before inflation and registered on the time bar as the last step of init.
        val timeBarListener = TimeBarListener(this, 0)
        // Inflated without attaching so that the explicit `addView` makes the root the single
        // child.
        val root = LayoutInflater.from(context).inflate(R.layout.solrirel_player_controller, this, false)
        addView(root)

        // Looks up a required child of the inflated layout, failing with its resource name when missing
        fun requireView(id: Int): View =
            u0_2.u(root, id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

        // Results that are discarded still go through `requireView`, so a layout lacking these
        // views fails at construction.
        requireView(R.id.bottomRow) as Barrier
        requireView(R.id.controlsGroup) as Group
        timeBar = requireView(R.id.timeBar) as SolriRelTimeBar
        backgroundLayout = requireView(R.id.backgroundLayout) as FrameLayout
        castIcon = requireView(R.id.castIcon) as AppCompatImageView
        backLayout = requireView(R.id.backLayout) as FrameLayout
        requireView(R.id.backIcon) as AppCompatImageView
        settingsTouchArea = requireView(R.id.settingsTouchArea)
        playerTouchArea = requireView(R.id.playerTouchArea)
        fastForwardLayout = requireView(R.id.fastForwardLayout) as FrameLayout
        playPauseIcon = requireView(R.id.playPauseIcon) as AppCompatImageView
        bufferProgress = requireView(R.id.bufferProgress) as ProgressBar
        playlistLayout = requireView(R.id.playlistLayout) as FrameLayout
        playlistIcon = requireView(R.id.playlistIcon) as AppCompatImageView
        muteButtonLayout = requireView(R.id.muteButtonLayout) as FrameLayout
        muteIcon = requireView(R.id.muteIcon) as AppCompatImageView
        castLayout = requireView(R.id.castLayout) as FrameLayout
        requireView(R.id.castLayoutIcon) as AppCompatImageView
        anchorLabel = requireView(R.id.anchorLabel) as TextView
        castButton = requireView(R.id.castButton) as MediaRouteButton
        forwardLayout = requireView(R.id.forwardLayout) as FrameLayout
        rewindIcon = requireView(R.id.rewindIcon) as AppCompatImageView
        rewindLayout = requireView(R.id.rewindLayout) as FrameLayout
        forwardIcon = requireView(R.id.forwardIcon) as AppCompatImageView
        requireView(R.id.sideBarrier) as Barrier
        liveLayout = requireView(R.id.liveLayout) as FrameLayout
        settingLayout = requireView(R.id.settingLayout) as FrameLayout
        settingIcon = requireView(R.id.settingIcon) as AppCompatImageView
        thumbnailPreview = requireView(R.id.thumbnailPreview) as ConstraintLayout
        thumbnailLabel = requireView(R.id.thumbnailLabel) as TextView
        requireView(R.id.thumbnailFrame) as RoundableConstraintLayout
        thumbnailImage = requireView(R.id.thumbnailImage) as AppCompatImageView
        requireView(R.id.thumbnailBarrier) as Barrier
        infoLabel = requireView(R.id.infoLabel) as TextView
        // Throws `ClassCastException` if the layout root is not a `ConstraintLayout`.
        root as ConstraintLayout

        // Starts fully transparent; the animated path of `showControls` raises alpha to 1.
        alpha = 0f
        castButton.setAlwaysVisible(false)

        // Each touch area feeds its own detector; the index passed to each `DoubleTapListener`
        // tells the two areas apart.
        val playerDetector = GestureDetector(context, GestureListener(1))
        playerDetector.setOnDoubleTapListener(DoubleTapListener(this, 0))
        val settingsDetector = GestureDetector(context, GestureListener(0))
        settingsDetector.setOnDoubleTapListener(DoubleTapListener(this, 1))
        settingsTouchArea.setOnTouchListener(TouchListener(settingsDetector, 0))
        playerTouchArea.setOnTouchListener(TouchListener(playerDetector, 1))
        timeBar.listeners.add(timeBarListener)
    }

    /**
     * Click listeners are attached only here, so buttons do nothing until a player is set. Calling
     * this again replaces all ten listeners, each bound to its own index.
     */
    fun setPlayer(player: Player) {
        this.player = player
        muteButtonLayout.setOnClickListener(ClickListener(this, 4))
        rewindLayout.setOnClickListener(ClickListener(this, 5))
        forwardLayout.setOnClickListener(ClickListener(this, 6))
        fastForwardLayout.setOnClickListener(ClickListener(this, 7))
        playlistLayout.setOnClickListener(ClickListener(this, 8))
        liveLayout.setOnClickListener(ClickListener(this, 9))
        settingLayout.setOnClickListener(ClickListener(this, 0))
        backgroundLayout.setOnClickListener(ClickListener(this, 1))
        backLayout.setOnClickListener(ClickListener(this, 2))
        castLayout.setOnClickListener(ClickListener(this, 3))
    }

    /**
     * Both states change the icon immediately, with the animated flag set and zero delay.
     */
    fun setCastIconEnable(isEnable: Boolean) {
        val delay = 0L
        if (isEnable) {
            IconUtils.changeIcon(context, castIcon, R.drawable.baseline_cast_connected_24, true, delay)
        } else {
            IconUtils.changeIcon(context, castIcon, R.drawable.baseline_cast_24, true, delay)
        }
    }

    fun setSettingAction(runnable: Runnable) {
        settingAction = runnable
    }

    fun setPlaylistAction(runnable: Runnable) {
        playlistAction = runnable
    }

    fun setBackControlAction(back: Runnable) {
        backAction = back
    }

    fun setPlayerViewContract(contract: PlayerViewContract) {
        this.playerViewContract = contract
    }

    /**
     * A media item set before attachment is replayed through a posted `ControllerConfigAction`, so
     * it runs after attachment on the UI thread.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        currentMediaItem?.let { mediaItem ->
            currentMediaItem = mediaItem
            post(ControllerConfigAction(26, mediaItem, this))
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Removing before posting keeps one pending hide. A touch consumed by a child still
        // restarts the 3000 ms countdown.
        handler.removeCallbacks(hideControlsRunnable)
        handler.postDelayed(hideControlsRunnable, 3000)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Acts only when visible. The animated path fades over 300 ms and leaves the end of the fade
     * to `VisibilityAnimatorListener`. Both paths cancel the auto-hide timer.
     */
    fun hideControls(isAnimation: Boolean) {
        if (visibility == View.VISIBLE) {
            if (isAnimation) {
                animate().alpha(0.0f).setInterpolator(AccelerateInterpolator()).setDuration(300)
                    .setListener(VisibilityAnimatorListener(this, 1))
            } else {
                visibility = View.GONE
            }
            handler.removeCallbacks(hideControlsRunnable)
        }
    }

    /**
     * Acts only when not visible; either path schedules the auto-hide 3000 ms later.
     */
    fun showControls(isAnimation: Boolean) {
        if (visibility != View.VISIBLE) {
            if (isAnimation) {
                animate().alpha(1.0f).setInterpolator(DecelerateInterpolator()).setDuration(300)
                    .setListener(VisibilityAnimatorListener(this, 0))
            } else {
                visibility = View.VISIBLE
            }
            handler.postDelayed(hideControlsRunnable, 3000)
        }
    }

    /**
     * There are three branches. If an external start/stop pair is set, that pair takes over
     * casting. Otherwise, when not casting, the wrapper starts casting. When already casting, the
     * player view is reattached and the wrapper stops casting.
     */
    fun toggleCast() {
        val runnable = onCastStart
        val icon = playPauseIcon
        if (runnable != null && onCastStop != null) {
            IconUtils.animateIcon(context, icon)
            // Throws `ClassCastException` if the contract is not a `PlaybackHost`.
            playerViewContract?.let { (it as PlaybackHost).setCastingState(true) }
            onCastStart!!.run()
        } else if (!isCasting) {
            IconUtils.setIcon(context, icon, R.drawable.ic_cast_active)
            player?.let { (it as PlayerAdapter).prepareCastSwitch() }
            player?.let { ((it as PlayerAdapter).delegate as ExoPlayerWrapper).startCasting(context) }
        } else {
            IconUtils.setIcon(context, icon, R.drawable.ic_cast_idle)
            isCasting = false
            playerViewContract?.let {
                // The view's own player is reattached to the view before casting stops.
                val playerView = (it as PlaybackHost).playerView as SolriRelPlayerView
                playerView.player?.let { viewPlayer ->
                    ((viewPlayer as PlayerAdapter).delegate as ExoPlayerWrapper).attachPlayerView(playerView)
                }
            }
            player?.let { (it as PlayerAdapter).prepareCastSwitch() }
            player?.let { ((it as PlayerAdapter).delegate as ExoPlayerWrapper).stopCasting(context) }
        }
    }

    fun updateProgress(positionMs: Long) {
        if (isLive) {
            updateLiveLabel(
                positionMs,
                liveEdgePosition,
                player?.let { ((it as PlayerAdapter).delegate as ExoPlayerWrapper).getLiveAggregatedOffset() }
                    ?: liveEdgePosition
            )
        } else {
            updateTimeLabel(positionMs)
        }

        // The preview label is always filled from the position, even for live streams.
        thumbnailLabel.text = Q5.b_2.v(formatterBuilder, formatter, positionMs)

        val indicatorOffset = timeBar.playHeadCenterXPosition
        val baseOffset = timeBar.scrubberLeftXPosition
        val previewWidth = thumbnailPreview.measuredWidth
        val sideSpace = anchorLabel.x + anchorLabel.width
        // Worked example: baseOffset 40 and previewWidth 200 give a threshold of 140. A play head
        // at 100 pins the preview at x = 40. At 300, with sideSpace 600, 300 + 100 ≤ 600 gives x =
        // 200. At 550, 650 exceeds 600, so x = 400.
        val centerThreshold = baseOffset + previewWidth / 2

        // Keep the preview centred on the play head, clamped between the scrubber start and the time label
        if (previewWidth != 0) {
            thumbnailPreview.x = when {
                indicatorOffset < centerThreshold -> baseOffset.toFloat()
                indicatorOffset >= centerThreshold && indicatorOffset + previewWidth / 2 <= sideSpace -> (indicatorOffset - previewWidth / 2).toFloat()
                else -> (sideSpace - previewWidth).toFloat()
            }
        }

        // The thumbnail is refreshed after positioning, on every progress update.
        setThumbnail(positionMs)
    }

    fun rewind() {
        if (isSeekEnabled) {
            showState = 2
            // A 15-second increment gives 15 000 ms. Without a media item the step is 10 000 ms.
            val offset = currentMediaItem?.let { it.seekIncrementSeconds * 1000L } ?: 10_000L
            pendingPosition = pendingPosition - offset
            timeBar.setPosition(pendingPosition)
            // Buffered position is set to the same value, so the bar shows no buffer beyond the
            // new point.
            timeBar.setBufferedPosition(pendingPosition)
            if (isLive) {
                updateLiveLabel(
                    pendingPosition,
                    liveEdgePosition,
                    player?.let { ((it as PlayerAdapter).delegate as ExoPlayerWrapper).getLiveAggregatedOffset() }
                        ?: liveEdgePosition
                )
            } else {
                updateTimeLabel(pendingPosition)
            }
            IconUtils.animateIcon(context, rewindIcon)
            // Local state and labels update first for immediate feedback; only then is the player
            // asked to seek.
            player?.let { ((it as PlayerAdapter).delegate as ExoPlayerWrapper).seekBackward() }
        }
    }

    fun fastForward() {
        if (isSeekEnabled) {
            showState = 2
            val offset = currentMediaItem?.let { it.seekIncrementSeconds * 1000L } ?: 10_000L
            pendingPosition = pendingPosition + offset
            timeBar.setPosition(pendingPosition)
            timeBar.setBufferedPosition(pendingPosition)
            if (isLive) {
                updateLiveLabel(
                    pendingPosition,
                    liveEdgePosition,
                    player?.let { ((it as PlayerAdapter).delegate as ExoPlayerWrapper).getLiveAggregatedOffset() }
                        ?: liveEdgePosition
                )
            } else {
                updateTimeLabel(pendingPosition)
            }
            IconUtils.animateIcon(context, forwardIcon)
            // Mirrors `rewind`, adding the increment instead of subtracting it.
            player?.let { ((it as PlayerAdapter).delegate as ExoPlayerWrapper).seekForward() }
        }
    }

    fun updateTimeLabel(positionMs: Long) {
        anchorLabel.text = Q5.b_2.v(formatterBuilder, formatter, positionMs)
    }

    /**
     * Worked example: edge 600 000 and span 120 000 give a window of 6 000, so positions from 594
     * 000 to 606 000 show the live text. Anything outside shows the position.
     */
    fun updateLiveLabel(positionMs: Long, liveEdgePositionMs: Long, liveAggregatedOffset: Long) {
        val liveEdge = liveEdgePositionMs.toDouble()
        // Positions within 5% of the given span around the live edge count as live
        val windowSize = liveAggregatedOffset * 0.05
        val currentPosition = positionMs.toDouble()
        if (liveEdge - windowSize <= currentPosition && currentPosition <= liveEdge + windowSize) {
            anchorLabel.text = context.getText(R.string.lbl_live)
        } else {
            anchorLabel.text = Q5.b_2.v(formatterBuilder, formatter, positionMs)
        }
    }

    /**
     * Ranges are half-open: a position equal to `endTime` falls in the next slot. With no match,
     * the image shows only the dim background color and the method returns.
     */
    private fun setThumbnail(positionMs: Long) {
        var index = -1
        var selection: ThumbnailSlot? = null
        // The last slot covering the position wins
        i_2.b0(pendingSlots).forEachIndexed { idx, item ->
            val slot = item as ThumbnailSlot
            if (positionMs >= slot.startTime && positionMs < slot.endTime) {
                index = idx
                selection = slot
            }
        }
        // The slot is paired with its index before use; `indexed.b` returns the slot below.
        val indexed = selection?.let { g_2(index, it) }
        val imageView = thumbnailImage

        if (indexed == null) {
            imageView.setBackgroundColor(J.b_2.a(context, R.color.md_theme_surfaceDim_mediumContrast))
            return
        }

        val slot = indexed.b as ThumbnailSlot
        val sheetKey = slot.imageUrl
        val cachedBitmap = bitmapCache[sheetKey]

        if (cachedBitmap != null) {
            try {
                // `createBitmap` throws if the rectangle lies outside the sheet, which lands in
                // the catch below.
                val thumbnail = Bitmap.createBitmap(cachedBitmap, slot.x, slot.y, slot.w, slot.h)
                imageView.setImageBitmap(thumbnail)
            } catch (ignored: Exception) {
                imageView.setBackgroundColor(J.b_2.a(context, R.color.md_theme_surfaceDim_mediumContrast))
                // Storing null makes later calls take the else branch until the sheet is replaced.
                // `ThumbnailLoader` is then started through `C_2.p` with `uiScope`.
                bitmapCache[sheetKey] = null
                C_2.p(uiScope, null, ThumbnailLoader(indexed, this, slot, null), 3)
            }
        } else {
            imageView.setBackgroundColor(J.b_2.a(context, R.color.md_theme_surfaceDim_mediumContrast))
        }
    }

    /**
     * Updates only the flag and icon; the player's volume is not touched here.
     */
    fun setMuted(state: Boolean) {
        isMuted = state
        if (state) {
            IconUtils.setIcon(context, muteIcon, R.drawable.baseline_volume_off_24)
        } else {
            IconUtils.setIcon(context, muteIcon, R.drawable.baseline_volume_on_24)
        }
    }

    /**
     * After clearing, `setThumbnail` finds no slot and shows only the background until
     * `pendingSlots` is filled again.
     */
    fun clearThumbnailPreview() {
        thumbnailJob?.c(null)
        pendingSlots.clear()
        bitmapCache.clear()
        thumbnailImage.setImageDrawable(null)
        thumbnailImage.setBackgroundColor(J.b_2.a(context, R.color.md_theme_surfaceDim_mediumContrast))
    }

    companion object {
        const val NO_FLAGS = 0
    }
}
