/*
 * Embeds a media player screen: the view inflates its layout into itself, finds the video surface,
 * subtitle view, poster, buffering indicator and two controller views (inline and full-screen),
 * and keeps both controllers in step. applyConfig stores a MediaItemInfo, hands it to both
 * controllers, sets the secure-surface flag, and styles the subtitles relative to the view height.
 * onSizeChanged caches that height and calls applyConfig again whenever the height changes.
 * setupPlayer gives a Player to both controllers and seeds the subtitle cues. After that, the
 * player-side callbacks switch the buffering indicator, the poster image and the controllers' UI,
 * posting most controller refreshes to run later on the UI thread.
 */
package com.solrirel.bytearkplayercore.ui.component.player_view

import J.ColorResources
import L.FontLoader
import M.ColorTools
import V1.SubtitleStyle
import Y3.PlayerItem
import a4.ExoPlayerWrapper
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.Dimension
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.media3.common.text.Cue
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.SubtitleView
import com.solrirel.bytearkplayercore.R
import com.solrirel.bytearkplayercore.ui.component.player_controller.SolriRelPlayerController
import com.solrirel.bytearkplayercore.ui.component.player_controller.SolriRelPlayerControllerFullScreen
import com.google.ads.interactivemedia.v3.api.Ad
import d7.PlayerAdapter
import g7.ViewLookup
import kotlinx.coroutines.launch
import r4.AdInfoHolder
import t4.BrightnessLevel
import v4.Player
import v4.PlayerViewContract
import w4.MediaItemInfo
import z.PlaybackStates

/**
 * Implements PlayerViewContract, so the player layer drives this view through the on* callbacks,
 * syncPlaybackPosition and the set*Actions methods. Nearly every callback applies the same change
 * to both controllers.
 */
class SolriRelPlayerView : FrameLayout, PlayerViewContract {

    private val surface: SurfaceView
    private val aspectFrame: AspectRatioFrameLayout
    private val controller: SolriRelPlayerController
    private val fullScreenController: SolriRelPlayerControllerFullScreen
    private val posterImage: ImageView
    private val controlsLayout: ConstraintLayout
    private val bufferIndicator: View
    private val adUiContainer: FrameLayout
    private val overlayContainer: FrameLayout
    private val subtitleView: SubtitleView
    private val infoText: AppCompatTextView

    /**
     * Stays null until setupPlayer runs, so refreshPlaybackState skips the mute/lock step before
     * then.
     */
    private var player: Player? = null
    /**
     * The last config passed to applyConfig. The tap listener, onSizeChanged, onPlaybackRecovered
     * and onPlaybackStopped read it, and each of them treats null as no config.
     */
    private var playerConfig: MediaItemInfo? = null

    private var pendingState = false
        private set

    /**
     * Pixel height from the latest onSizeChanged. It is 0 until the first layout, which makes the
     * subtitle size and bottom padding 0 if applyConfig runs earlier.
     */
    private var viewHeight = 0

    constructor(
        context: Context,
        attributes: AttributeSet?,
    ) : super(context, attributes) {
        // Inflating with attachToRoot false returns the layout root itself, which addView then
        // attaches; every lookup below searches inside that root.
        val root = LayoutInflater.from(context).inflate(R.layout.btk_view_player, this, false)
        addView(root)

        // Fails with the resource name of the first child view missing from the layout.
        fun requireChild(id: Int): View =
            ViewLookup.findChildViewById(root, id)
                ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(id)))

        // Each lookup throws if the id is absent, and each cast throws if the view has another
        // type, so a mismatched layout fails here in the constructor rather than later.
        adUiContainer = requireChild(R.id.btkLlAdViewContainerView) as FrameLayout
        requireChild(2131361989) as ImageView
        controlsLayout = requireChild(R.id.llControlsLayout) as ConstraintLayout
        requireChild(2131361993) as TextView
        controller = requireChild(R.id.btkPlayerControllerView) as SolriRelPlayerController
        fullScreenController = requireChild(R.id.btkPlayerControllerFullScreenView) as SolriRelPlayerControllerFullScreen
        overlayContainer = requireChild(R.id.btkPlayerOverlayFrameLayout) as FrameLayout
        bufferIndicator = requireChild(R.id.consBtkProgressCircular)
        subtitleView = requireChild(R.id.btkSubtitleView) as SubtitleView
        aspectFrame = requireChild(R.id.btkAspectRatioFrameLayout) as AspectRatioFrameLayout
        surface = requireChild(R.id.btkSurfaceView) as SurfaceView
        posterImage = requireChild(R.id.btkPosterImageView) as ImageView
        infoText = requireChild(R.id.informationTextView) as AppCompatTextView

        // These defaults stay in effect only until applyConfig replaces the style and text size.
        subtitleView.setUserDefaultStyle()
        subtitleView.setUserDefaultTextSize()

        surface.clipToOutline = true

        // With no config, the flag passed to btkAndThen is false; it is true only when tapToClose
        // is set.
        aspectFrame.setOnClickListener {
            btkAndThen(playerConfig?.tapToClose == true) {
                controller.stopControlAction?.invoke()
            }
        }

        // Both controllers share one lambda, so a fit/zoom toggle from either one reaches the same
        // aspect frame through setHolderResizeMode.
        val viewContract = { isFitScreen: Boolean -> setHolderResizeMode(isFitScreen) }
        controller.playerViewContract = viewContract
        fullScreenController.playerViewContract = viewContract
    }

    /**
     * The view is hidden and then shown right after setSecure so that the surface is torn down and
     * created again with the new flag.
     */
    private fun setSecureSurface(enabled: Boolean) {
        surface.setSecure(enabled)
        surface.visibility = INVISIBLE
        surface.visibility = VISIBLE
    }

    /**
     * Returns the same container as getAdUiContainer.
     */
    fun getAdViewGroup(): ViewGroup = adUiContainer

    fun getAdUiContainer(): ViewGroup = adUiContainer

    fun getSurface(): SurfaceView = surface

    fun getOverlayContainer() = overlayContainer

    fun getPlayerController(): SolriRelPlayerController = controller

    /**
     * Gives a new, empty list on every call.
     */
    fun getAdOverlayInfos(): List<Any> = ArrayList()

    override fun onSizeChanged(
        w: Int,
        h: Int,
        oldw: Int,
        oldh: Int,
    ) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Cached for applyConfig. If applyConfig ran before the first layout, viewHeight was 0, so
        // the subtitle text size and bottom padding are computed again for each new height.
        viewHeight = h
        // A re-apply happens only on a height change and only once a config exists; a width-only
        // change leaves the subtitle sizing as it was.
        if (h != oldh) playerConfig?.let { applyConfig(it) }
    }

    /**
     * Also reached from onSizeChanged, so every step here has to be safe to repeat with the same
     * config.
     */
    fun applyConfig(config: MediaItemInfo) {
        playerConfig = config
        controller.mediaItem = config
        controller.post { controller.updateUi(mediaItem = config) }
        fullScreenController.setConfig(config)
        setSecureSurface(config.secureSurface)

        // Levels 1 to 9 become the same number as a percent of view height. Any other value gives
        // null, and the 6 percent default applies below.
        val fontSizePercent = when (config.sizeLevel) {
            1 -> 1f
            2 -> 2f
            3 -> 3f
            4 -> 4f
            5 -> 5f
            6 -> 6f
            7 -> 7f
            8 -> 8f
            9 -> 9f
            else -> null
        }
        val shadowEnabled = playerConfig?.shadowEnabled
        val bottomPercent = playerConfig?.bottomPercent

        val size = fontSizePercent ?: 6f
        // The pixel size is the percent of viewHeight, converted to sp by dividing by
        // scaledDensity. Example: level 6, height 1000 px and scaledDensity 2.5 give 60 px, which
        // is 24 sp.
        val textSize = (size / 100 * viewHeight) / context.resources.displayMetrics.scaledDensity
        // When shadows are on, the cue background is black with alpha 128; otherwise it is 0,
        // which as a color int is fully transparent.
        val backgroundColor = if (shadowEnabled == true) ColorTools.withAlpha(Color.BLACK, 128) else 0
        // The font is loaded only when the context is not restricted; otherwise the style gets a
        // null typeface.
        val typeface: Typeface? =
            if (!context.isRestricted) {
                FontLoader.loadFont(context, R.font.j_step_m, TypedValue(), 0, null, false, false)
            } else {
                null
            }
        // The arguments, in order, are: white text, the background chosen above, a transparent
        // window, edge type 1, the primary color as the edge color, and the typeface.
        subtitleView.setStyle(
            SubtitleStyle(
                Color.WHITE,
                backgroundColor,
                Color.TRANSPARENT,
                // outline edge
                1,
                ColorResources.getColor(context, R.color.colorPrimary),
                typeface,
            ),
        )
        // Passing the sp value back with Dimension.SP turns it into the same pixel size, so the
        // text tracks the view height whatever the font scale.
        subtitleView.setFixedTextSize(Dimension.SP, textSize)

        // With bottomPercent null, the padding set by an earlier call stays as it was.
        bottomPercent?.let {
            // toInt drops any fraction, and the integer division rounds down. Example: 10 percent
            // of 1085 px gives 108 px. The left, top and right values are this FrameLayout's own
            // padding, not the subtitle view's.
            val ratio = (it.toInt() * viewHeight) / 100
            subtitleView.setPadding(
                paddingLeft,
                paddingTop,
                paddingRight,
                ratio,
            )
        }
    }

    /**
     * Disabling hides both controllers without the immediate flag. Enabling only turns taps back
     * on and leaves the controls hidden until something shows them.
     */
    fun setPlayerInteractive(interactive: Boolean) {
        if (!interactive) {
            isEnabled = false
            aspectFrame.isEnabled = false
            controller.hideControls(immediately = false)
            fullScreenController.hideControls(immediately = false)
        } else {
            isEnabled = true
            aspectFrame.isEnabled = true
        }
    }

    fun setBufferVisible(visible: Boolean) {
        bufferIndicator.visibility = if (visible) VISIBLE else GONE
    }

    /**
     * The casts need the Player to be a PlayerAdapter that wraps an ExoPlayerWrapper; any other
     * implementation throws here. The isPlaying flag goes to setMuted on the inline controller and
     * to setLocked on the full-screen one.
     */
    fun refreshPlaybackState() {
        player?.let {
            val playing = ((it as PlayerAdapter).wrapper as ExoPlayerWrapper).isPlaying()
            controller.setMuted(playing)
            fullScreenController.setLocked(playing)
        }

        controller.post { controller.updateUi(is_play_wen_ready = true) }
        fullScreenController.post { fullScreenController.updateUi(is_play_wen_ready = true) }

        controller.hideControls(false)
        fullScreenController.hideControls(false)
    }

    // region Ad Callbacks

    override fun onAdLoaded(ad: Ad) {}

    override fun onAdStarted(ad: Ad) {}

    override fun onAdPaused(ad: Ad) {}

    override fun onAdResumed(ad: Ad) {}

    override fun onAdBuffering(ad: Ad) {}

    override fun onAdFinished(ad: Ad) {}

    override fun onAdError(ad: Ad) {}

    override fun onAdBreakStarted(ad: Ad) {}

    override fun onAdBreakEnded() {}

    // endregion

    // region Player Callbacks

    override fun onSeekStarted(
        durationMs: Long,
        playWhenReady: Boolean,
    ) {
        // State ordinals 0 and 1 set progressState to 3 and pin the time bar and buffered position
        // to the current position. Any other state resets the position to 0, takes the new
        // duration, and redraws either the live or the normal progress. The block after this one
        // does the same for the full-screen controller.
        val controllerState = PlaybackStates.ordinal(controller.progressState)
        val controllerTimeBar = controller.timeBar
        if (controllerState != 0 && controllerState != 1) {
            controller.currentPosition = 0L
            controller.duration = durationMs
            controller.isLive = playWhenReady
            controllerTimeBar.visibility = VISIBLE
            controller.durationLabel.text = controller.duration.toString()
            if (controller.showsTimeLabels) {
                controller.positionView.visibility = VISIBLE
                controller.remainingView.visibility = VISIBLE
            }
            controllerTimeBar.setDuration(durationMs)
            if (controller.isLive) {
                // The third argument is the wrapper's content duration when the controller has a
                // player, and the controller's own duration when it does not.
                controller.updateLiveProgress(
                    controller.currentPosition,
                    controller.duration,
                    controller.player?.let {
                        ((it as PlayerAdapter).wrapper as ExoPlayerWrapper).getContentDuration()
                    } ?: controller.duration,
                )
            } else {
                controller.updateProgress(controller.currentPosition)
            }
        } else {
            controller.progressState = 3
            controllerTimeBar.setPosition(controller.currentPosition)
            controllerTimeBar.setBufferedPosition(controller.currentPosition)
        }

        val fullScreenState = PlaybackStates.ordinal(fullScreenController.progressState)
        val fullScreenTimeBar = fullScreenController.timeBar
        if (fullScreenState != 0 && fullScreenState != 1) {
            fullScreenController.currentPosition = 0L
            fullScreenController.duration = durationMs
            fullScreenController.isLive = playWhenReady
            fullScreenTimeBar.visibility = VISIBLE
            fullScreenController.durationLabel.text = fullScreenController.duration.toString()
            if (fullScreenController.showsTimeLabels) {
                fullScreenController.positionView.visibility = VISIBLE
                fullScreenController.remainingView.visibility = VISIBLE
            }
            fullScreenTimeBar.setDuration(durationMs)
            if (fullScreenController.isLive) {
                fullScreenController.updateLiveProgress(
                    fullScreenController.currentPosition,
                    fullScreenController.duration,
                    fullScreenController.player?.let {
                        ((it as PlayerAdapter).wrapper as ExoPlayerWrapper).getContentDuration()
                    } ?: fullScreenController.duration,
                )
            } else {
                fullScreenController.updateProgress(fullScreenController.currentPosition)
            }
        } else {
            fullScreenController.progressState = 3
            fullScreenTimeBar.setPosition(fullScreenController.currentPosition)
            fullScreenTimeBar.setBufferedPosition(fullScreenController.currentPosition)
        }
    }

    override fun onSeekCompleted() {}

    /**
     * The indicator stays visible until a reset, recovery, error, start or stop callback, or
     * updatePlayerItemInfo, hides it.
     */
    override fun onLoading() {
        setBufferVisible(true)
    }

    override fun onPlayerError(
        errorCode: Int?,
        message: String?,
    ) {}

    override fun onPlayWhenReady() {}

    /**
     * The poster is hidden in a post, so the change lands after the queued controller refreshes
     * above.
     */
    override fun onPlaybackReset() {
        setBufferVisible(false)
        controller.post { controller.updateUi(is_play_wen_ready = true) }
        fullScreenController.post { fullScreenController.updateUi(is_play_wen_ready = true) }

        post { posterImage.visibility = GONE }
        controller.setMuted(true)
        fullScreenController.setLocked(true)
    }

    override fun onVideoSizeChanged() {}

    override fun onTracksUpdated() {}

    override fun onCuesChanged(cues: List<Cue>) {
        subtitleView.setCues(cues)
    }

    override fun onRenderedFirstFrame() {}

    override fun onPlaybackBuffering() {}

    override fun onPlaybackEnded() {}

    /**
     * Input is turned back on only when the config marks the item interactive; a null config
     * leaves the player disabled.
     */
    override fun onPlaybackRecovered() {
        setBufferVisible(false)
        setPlayerInteractive(playerConfig?.interactive == true)
    }

    /**
     * An error always disables input, and it stays disabled until recovery or a call to
     * setPlayerInteractive(true).
     */
    override fun onPlaybackError() {
        setBufferVisible(false)
        setPlayerInteractive(false)
    }

    /**
     * The controllers get true on start, and false on pause and stop, through the same
     * setMuted/setLocked pair used elsewhere.
     */
    override fun onPlaybackStarted() {
        setBufferVisible(false)
        controller.post { controller.updateUi(is_play_wen_ready = true) }
        fullScreenController.post { fullScreenController.updateUi(is_play_wen_ready = true) }
        post { posterImage.visibility = GONE }

        controller.setMuted(true)
        fullScreenController.setLocked(true)
    }

    override fun onPlaybackPaused() {
        controller.setMuted(false)
        fullScreenController.setLocked(false)
    }

    /**
     * The poster is set only when the config's player item has a URI; the URI is turned into a
     * string and parsed again as an android.net.Uri.
     */
    override fun onPlaybackStopped() {
        setBufferVisible(false)
        controller.post { controller.updateUi(is_play_wen_ready = true) }
        fullScreenController.post { fullScreenController.updateUi(is_play_wen_ready = true) }
        playerConfig?.playerItem?.uri?.let {
            post {
                posterImage.setImageURI(Uri.parse(it.toString()))
            }
        }
        controller.setMuted(false)
        fullScreenController.setLocked(false)
    }

    // endregion

    fun setHolderResizeMode(
        isFitScreen: Boolean,
    ) {
        // Fit-screen maps to RESIZE_MODE_ZOOM, which fills the frame and crops. Otherwise
        // RESIZE_MODE_FIT shows the whole frame.
        if (isFitScreen) {
            if (aspectFrame.resizeMode != AspectRatioFrameLayout.RESIZE_MODE_ZOOM) {
                aspectFrame.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            }
        } else {
            if (aspectFrame.resizeMode != AspectRatioFrameLayout.RESIZE_MODE_FIT) {
                aspectFrame.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            }
        }
    }

    /**
     * Must run before refreshPlaybackState can sync state. Seeding the current cues shows
     * subtitles at once instead of waiting for the next onCuesChanged. The same cast rule as
     * refreshPlaybackState applies.
     */
    fun setupPlayer(player: Player) {
        this.player = player
        controller.player = player
        fullScreenController.player = player

        val wrapper = (player as PlayerAdapter).wrapper as ExoPlayerWrapper
        val cues = wrapper.getCurrentCues()
        subtitleView.setCues(cues)
    }

    override fun updatePlayerItemInfo(
        updatePlayerItem: PlayerItem,
        hasValidPlayerItem: Boolean,
        preloadReady: Boolean,
    ) {

        // The buffering indicator is hidden if either flag is true, and shown only when the item
        // is not valid and preload is not ready.
        if (hasValidPlayerItem || preloadReady) {
            setBufferVisible(false)
        } else {
            setBufferVisible(true)
        }

        // Both controllers are reset before the title is written; the title goes to
        // thumbnailTimeLabel inline and to timeLabel full-screen. A null title clears the label.
        controller.reset()
        controller.thumbnailTimeLabel.text = updatePlayerItem.title ?: ""

        fullScreenController.reset()
        fullScreenController.timeLabel.text = updatePlayerItem.title ?: ""
    }

    override fun syncPlaybackPosition(
        currentMs: Long,
        bufferedMs: Long,
    ) {
        // The time bars always take the new position and buffered values. The progress labels are
        // redrawn only when the state ordinal is neither 0 nor 1, the same test onSeekStarted
        // uses.
        controller.currentPosition = currentMs
        val controllerTimeBar = controller.timeBar
        controllerTimeBar.setPosition(currentMs)
        controllerTimeBar.setBufferedPosition(bufferedMs)
        val controllerState = PlaybackStates.ordinal(controller.progressState)
        if (controllerState != 0 && controllerState != 1) {
            if (controller.isLive) {
                controller.updateLiveProgress(
                    controller.currentPosition,
                    controller.duration,
                    controller.player?.let {
                        ((it as PlayerAdapter).wrapper as ExoPlayerWrapper).getContentDuration()
                    } ?: controller.duration,
                )
            } else {
                controller.updateProgress(controller.currentPosition)
            }
        }

        fullScreenController.currentPosition = currentMs
        val fullScreenTimeBar = fullScreenController.timeBar
        fullScreenTimeBar.setPosition(currentMs)
        fullScreenTimeBar.setBufferedPosition(bufferedMs)
        val fullScreenState = PlaybackStates.ordinal(fullScreenController.progressState)
        if (fullScreenState != 0 && fullScreenState != 1) {
            if (fullScreenController.isLive) {
                fullScreenController.updateLiveProgress(
                    fullScreenController.currentPosition,
                    fullScreenController.duration,
                    fullScreenController.player?.let {
                        ((it as PlayerAdapter).wrapper as ExoPlayerWrapper).getContentDuration()
                    } ?: fullScreenController.duration,
                )
            } else {
                fullScreenController.updateProgress(fullScreenController.currentPosition)
            }
        }
    }

    override fun setBrightnessLevels(lighter: BrightnessLevel, dimmer: BrightnessLevel) {
        fullScreenController.lighterLevel = lighter
        fullScreenController.darkerLevel = dimmer
    }

    /**
     * The same two runnables go to both controllers, where they are stored in the cast action
     * fields.
     */
    override fun setFullScreenActions(startFullScreen: Runnable, stopFullScreen: Runnable) {
        controller.startCastAction = startFullScreen
        controller.stopCastAction = stopFullScreen
        fullScreenController.startCastAction = startFullScreen
        fullScreenController.stopCastAction = stopFullScreen
    }

    /**
     * settingRunnable goes only to the inline controller. The video and audio runnables go to the
     * full-screen controller's playAction and pauseAction.
     */
    override fun setSettingActions(
        settingRunnable: Runnable,
        videoSettingRunnable: Runnable,
        audioSettingRunnable: Runnable,
    ) {
        controller.settingAction = settingRunnable
        fullScreenController.playAction = videoSettingRunnable
        fullScreenController.pauseAction = audioSettingRunnable
    }

    fun setDefaultBrightness(value: Int) {
        fullScreenController.setDefaultBrightness(value)
    }

    override fun refreshControls() {
        controller.post { controller.updateUi(refresh = true) }
        fullScreenController.post { fullScreenController.updateUi(refresh = true) }
    }

    /**
     * For each controller: reset it, append the infos to thumbnailSlots, then launch
     * refreshThumbnails in that controller's thumbnailScope, keeping the Job in thumbnailJob.
     */
    override fun addAdInfo(infoHolder: AdInfoHolder) {
        controller.reset()
        val fullInfos = infoHolder.infos
        controller.thumbnailSlots.addAll(fullInfos)
        controller.thumbnailJob = controller.thumbnailScope.launch { controller.refreshThumbnails() }

        fullScreenController.reset()
        fullScreenController.thumbnailSlots.addAll(fullInfos)
        fullScreenController.thumbnailJob =
            fullScreenController.thumbnailScope.launch { fullScreenController.refreshThumbnails() }
    }

    /**
     * Example: tag "A" and message "b" produce the text "A : Message -> b".
     */
    override fun showMessage(tag: String, message: String) {
        context?.let {
            Toast.makeText(it, "$tag : Message -> $message", Toast.LENGTH_SHORT).show()
        }
    }
}
