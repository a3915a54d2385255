/*
 * Hosts TV video playback: it inflates one layout, binds its required child views, and turns
 * player and ad callbacks into changes on the controller, subtitle view, loading animation and
 * error screen. The init block must resolve every child before the setup helpers run, because
 * those helpers use the fields. setupPlayer hands the player to the controller, and
 * updatePlayerItem later reads that same player back to decide whether to show the playlist
 * buttons. Focus keeps returning to aspectRatioLayout because it holds the key listener, so
 * remote-control keys reach it after menus close, playback changes or the view attaches.
 */
package com.solrirel.bytearkplayercore.ui.component.tv.player_view

import C5.PlayerViewContractAdapter

import J4.ControllerRunnable
import J4.ViewKeyListener

import K4.ViewRunnable

import O4.Logger

import Y3.PlayerItem

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import androidx.media3.common.text.Cue
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.SubtitleView

import com.airbnb.lottie.LottieAnimationView
import com.solrirel.bytearkplayercore.R
import com.solrirel.bytearkplayercore.ui.component.tv.player_controller.SolriRelTvController
import com.solrirel.bytearkplayercore.ui.component.tv.widecard.SolriRelTvErrorScreen
import com.google.ads.interactivemedia.v3.api.Ad

import a4.ExoPlayerWrapper

import d7.PlayerAdapter

import g7.ViewFinder

import r4.AdInfoHolder

import t4.BrightnessLevel

import v4.Player
import v4.PlayerViewContract

class SolriRelTvPlayerView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs),
    PlayerViewContract {

    val container: FrameLayout
    val controller: SolriRelTvController
    val overlayContainer: FrameLayout
    val settingOverlayContainer: FrameLayout
    val infoView: View
    val subtitleView: SubtitleView
    val aspectRatioLayout: AspectRatioFrameLayout
    val surfaceView: SurfaceView
    val posterImage: AppCompatImageView
    val loadingAnimation: LottieAnimationView
    val errorScreen: SolriRelTvErrorScreen

    var controlsVisible = false
    val logger = Logger(SolriRelTvPlayerView::class.java.name, 0)
    /**
     * Set to 1 when a new item loads and to 2 when playback restarts or finishes.
     */
    var playState = 1

    init {
        // The layout is inflated without attaching and then added, so root is this frame's only
        // child and the child lookups below search under it.
        val root = LayoutInflater.from(context)
            .inflate(R.layout.solrirel_tv_component_player_view, this, false)
        addView(root)

        // Every child of the inflated layout is required; a missing one fails with its resource name
        fun requireChild(id: Int): View {
            val found: View? = ViewFinder.findChildViewById(root, id)
            return found ?: throw NullPointerException(
                "Missing required view with ID: ".plus(root.resources.getResourceName(id))
            )
        }

        // Each cast throws ClassCastException if the layout puts a different view type under that
        // id.
        errorScreen = requireChild(R.id.error_screen) as SolriRelTvErrorScreen
        loadingAnimation = requireChild(R.id.loading_animation) as LottieAnimationView
        container = requireChild(R.id.player_container) as FrameLayout
        controller = requireChild(R.id.player_controller) as SolriRelTvController
        overlayContainer = requireChild(R.id.player_overlay_container) as FrameLayout
        settingOverlayContainer = requireChild(R.id.player_setting_overlay_container) as FrameLayout
        infoView = requireChild(R.id.player_shutter)
        subtitleView = requireChild(R.id.player_subtitle_view) as SubtitleView
        aspectRatioLayout = requireChild(R.id.player_surface_container) as AspectRatioFrameLayout
        surfaceView = requireChild(R.id.player_surface_view) as SurfaceView
        posterImage = requireChild(R.id.player_thumbnail) as AppCompatImageView

        // The fraction is taken from the view's height, so cues sit above the bottom 40 percent,
        // for example 432 px up on a 1080 px tall view.
        subtitleView.setBottomPaddingFraction(0.4f)
        subtitleView.setUserDefaultStyle()
        subtitleView.setUserDefaultTextSize()

        setupSurfaceView()
        setupKeyListeners()
        setupController()
    }

    private fun setupSurfaceView() {
        surfaceView.setClipToOutline(true)
    }

    private fun setupKeyListeners() {
        // Only this layout gets the key listener, which is why the methods below keep moving focus
        // back to it.
        aspectRatioLayout.setOnKeyListener(ViewKeyListener(this, 1))
    }

    private fun setupController() {
        // The controller gets an adapter wrapped around this view, which it uses to reach back
        // into the view.
        controller.setPlayerViewContract(PlayerViewContractAdapter(this, 6))
    }

    override fun requestFocusOnShow() {
        aspectRatioLayout.requestFocus()
    }

    override fun updateProgress(position: Long, bufferedPosition: Long) {
        val ctrl = controller
        ctrl.currentPosition = position
        val timeBar = ctrl.timeBar
        timeBar.setPosition(position)
        timeBar.setBufferedPosition(bufferedPosition)
        // While the user scrubs, the time bar still follows playback, but the labels are left
        // unchanged.
        if (!ctrl.isScrubbing) {
            ctrl.updateTimeLabels(ctrl.currentPosition, ctrl.duration)
        }
    }

    override fun updatePlayerItem(
        updatePlayerItem: PlayerItem,
        explicitDisplayUri: Boolean,
        keepPreviousProgress: Boolean
    ) {
        errorScreen.isVisible = false
        playState = 1
        loadingAnimation.isVisible = true

        if (!explicitDisplayUri && !keepPreviousProgress) {
            hideInfoAndFocus()
        } else {
            hideInfoAndFocus()
        }

        // Nothing changes if the controller has no player yet. Otherwise the player must be a
        // PlayerAdapter wrapping an ExoPlayerWrapper, or the casts throw.
        controller.player?.let { player ->
            val wrapper = (player as PlayerAdapter).delegate as ExoPlayerWrapper
            controller.showExtraButtons = wrapper.isPlaylist()
            val nextBtn = controller.nextButton
            val prevBtn = controller.previousButton
            val nextPreview = controller.nextItemView
            val menuLayout = controller.menuLayout
            // Both conditions must hold: the wrapper reports a playlist and the controller has a
            // playlist action.
            if (controller.showExtraButtons && controller.playlistActionRunnable != null) {
                prevBtn.isVisible = true
                nextBtn.isVisible = true
                // The index check keeps nextPreview from being added twice, because adding a view
                // that already has a parent throws IllegalStateException.
                menuLayout.indexOfChild(nextPreview).let { idx ->
                    if (idx == -1) {
                        menuLayout.addView(nextPreview)
                    }
                }
            } else {
                prevBtn.isVisible = false
                nextBtn.isVisible = false
                // Removing nextPreview when it is not in menuLayout does nothing.
                menuLayout.removeView(nextPreview)
            }
        }
    }

    override fun updateDuration(duration: Long, isLive: Boolean) {
        val ctrl = controller
        // The position is reset first, so the labels below show the new duration counted from
        // zero.
        ctrl.currentPosition = 0L
        ctrl.duration = duration
        ctrl.isLive = isLive
        val liveIndicator = ctrl.liveIndicator
        val durationText = ctrl.durationText
        val timeBar = ctrl.timeBar
        if (isLive) {
            // Visibility is changed only while the controller is showing. INVISIBLE keeps the time
            // bar's space in the layout.
            if (ctrl.isControllerVisible) {
                durationText.isVisible = true
                liveIndicator.isVisible = true
                timeBar.visibility = View.INVISIBLE
            }
            durationText.text = ""
            ctrl.positionText.text = ""
            // With duration 1 and position 1 the bar is drawn full, which stands in for the live
            // edge.
            timeBar.setDuration(1L)
            timeBar.setPosition(1L)
        } else {
            if (ctrl.isControllerVisible) {
                durationText.isVisible = true
                liveIndicator.isVisible = false
                timeBar.isVisible = true
            }
            timeBar.setDuration(duration)
            ctrl.updateTimeLabels(ctrl.currentPosition, ctrl.duration)
        }
    }

    override fun setSettingRunnables(
        settingRunnable: Runnable,
        videoSettingRunnable: Runnable,
        audioSettingRunnable: Runnable
    ) {
        controller.setAudioSettingRunnable(audioSettingRunnable)
        controller.setVideoSettingRunnable(videoSettingRunnable)
    }

    override fun setStoryBoard(thumbnail: AdInfoHolder?) {
        controller.setStoryBoard(thumbnail)
    }

    override fun setBrightnessRunnables(lighter: BrightnessLevel, dimmer: BrightnessLevel) {
    }

    override fun setFullScreenRunnables(startFullScreen: Runnable, stopFullScreen: Runnable) {
    }

    /**
     * This must run before updatePlayerItem can set up the playlist buttons. Subtitles start from
     * the player's current cues, and onCuesChanged updates them after that.
     */
    fun setupPlayer(player: Player) {
        controller.player = player
        val wrapper = (player as PlayerAdapter).delegate as ExoPlayerWrapper
        subtitleView.setCues(wrapper.getCurrentCues())
    }

    fun setControlsEnabled(enabled: Boolean) {
        val ctrl = controller
        val aspectRatio = aspectRatioLayout
        // Disabling hides the controller instead of disabling it. Enabling turns it back on but
        // does not show it. A disabled aspectRatioLayout does not pass keys to its OnKeyListener.
        if (!enabled) {
            isEnabled = false
            aspectRatio.isEnabled = false
            ctrl.hideControls(false)
        } else {
            isEnabled = true
            aspectRatio.isEnabled = true
            ctrl.isEnabled = true
        }
    }

    override fun showErrorScreen(title: String?, message: String?) {
        // The loader is hidden so it does not draw over the error. The next updatePlayerItem hides
        // the error screen again.
        loadingAnimation.isVisible = false
        errorScreen.isVisible = true
        errorScreen.titleView.text = title
        errorScreen.messageView.text = message
    }

    override fun onSettingMenuOpened() {
        hideInfoAndFocus()
        setControlsEnabled(false)
    }

    override fun onSettingMenuClosed() {
        hideInfoAndFocus()
        setControlsEnabled(true)
        // This second focus request matters: the one in hideInfoAndFocus runs while the layout is
        // still disabled, and a disabled view cannot take focus.
        aspectRatioLayout.requestFocus()
    }

    override fun onControllerShown() {
        hideInfoAndFocus()
    }

    override fun onAdStart(ad: Ad?) {
    }

    override fun onAdPaused(ad: Ad?) {
    }

    override fun onAdResumed(ad: Ad?) {
    }

    override fun onAdProgress(ad: Ad?) {
    }

    override fun onAdSkipped(ad: Ad?) {
    }

    override fun onAdCompleted(ad: Ad?) {
    }

    override fun onAdFirstQuartile(ad: Ad?) {
    }

    override fun onAdMidpoint() {
    }

    override fun onAdThirdQuartile() {
    }

    override fun onAdBreakStart() {
    }

    override fun onAdBreakEnd(ad: Ad?) {
    }

    override fun onAdsLoaded() {
    }

    override fun onAdError(code: Int?, message: String?) {
    }

    override fun onPlaybackStart() {
    }

    override fun onPlaybackEnded() {
        hideInfoAndFocus()
        // Both runnables are posted, so they run after this method returns. The play button
        // updates at once.
        controller.post(ControllerRunnable(controller, 2))
        post(ViewRunnable(this, 1))
        controller.updatePlayButton(true)
    }

    override fun onPlaybackRestart() {
        // Same as onPlaybackEnded, but it also records the state, hides the loader and posts the
        // other ViewRunnable variant.
        playState = 2
        loadingAnimation.isVisible = false
        hideInfoAndFocus()
        controller.post(ControllerRunnable(controller, 2))
        post(ViewRunnable(this, 0))
        controller.updatePlayButton(true)
    }

    override fun onPlaybackPause() {
    }

    override fun onPlaybackResume() {
    }

    override fun onPlaybackFinished() {
        playState = 2
        loadingAnimation.isVisible = false
        hideInfoAndFocus()
        controller.post(ControllerRunnable(controller, 2))
        // Unlike the ended and restart paths, this passes false to the play button and posts no
        // ViewRunnable.
        controller.updatePlayButton(false)
    }

    override fun onPlaybackReset() {
        controller.post(ControllerRunnable(controller, 3))
    }

    override fun hideController() {
        controller.updatePlayButton(false)
    }

    override fun onCuesChanged(cues: MutableList<Cue>) {
        // The given list replaces whatever cues were shown before.
        subtitleView.setCues(cues)
    }

    fun hideInfoAndFocus() {
        infoView.isVisible = false
        aspectRatioLayout.requestFocus()
    }

    /**
     * Focus is requested before the super call.
     */
    override fun onAttachedToWindow() {
        aspectRatioLayout.requestFocus()
        super.onAttachedToWindow()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }
}
