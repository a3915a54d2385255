/*
 * Builds and drives one ExoPlayer instance through two entry points, live and rerun. Each entry
 * point creates a Widevine DRM session manager, a track selector and a player, then prepares a
 * media source chosen by URI type and optionally wrapped with an ads source. The DRM session
 * manager is held in a field and read later by buildMediaSource, so it must be built before the
 * media source. Both entry points do nothing when a player already exists, so releasePlayer must
 * run before another start. initPlayer must be called first, because the view and progress bar it
 * stores are used without null checks.
 */
package com.lorrenix.mono29.manager;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.lorrenix.mono29.MainApplication;
import com.lorrenix.mono29.R;
import com.lorrenix.mono29.helper.LogHelper;

import java.net.URI;
import java.util.UUID;

/**
 * Manages a {@link SimpleExoPlayer} for live and rerun playback.
 */
public final class PlayerManager {

    public static final String PREFER_EXTENSION_DECODERS_EXTRA = "prefer_extension_decoders";

    private static final String LOG_TAG = "APP debug " + PlayerManager.class.getSimpleName();

    private final String DRM_RERUN_PROXY = "DRM_RERUN_PROXY";
    private final String DRM_RERUN_HEADER = "DRM_RERUN_HEADER";

    private static final String WIDEVINE_LICENSE_SERVER_BASE_URI = "https://license-proxy.example/proxy";

    /**
     * Appended after the live proxy URL to form the license URL as proxy + VIDEO_ID + content id +
     * PROVIDER.
     */
    private static final String VIDEO_ID = "?video_id=";
    private static final String PROVIDER = "&provider=lorrenix";

    private static final String contentUrl = "https://streaming-host.example:443/CHANNEL_HLS_240P/channelhls_240.stream/playlist.m3u8";
    private static final String contentUrl1 = "https://streaming-host.example:443/Channel_fixLive/LiveChannel_720P.stream/playlist.m3u8";

    private Activity mActivity;
    private Context context;
    private PlayerView playerView;
    private ProgressBar progressBar;
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private MediaSource mediaSource;
    /**
     * The framework DRM object currently open; buildDrmSessionManagerV18 releases any previous one
     * before opening another, and releasePlayer releases it.
     */
    private FrameworkMediaDrm mediaDrm;
    /**
     * Read by buildMediaSource for every media source, so it must be assigned before the source is
     * built; it is set to null when DRM is unavailable.
     */
    private DefaultDrmSessionManager drmSessionManager;
    /**
     * Built once in the constructor and shared by the content source factories and the ads media
     * source factory.
     */
    private final DataSource.Factory dataSourceFactory;
    private long contentPosition;
    private int startWindow;
    private long startPosition;
    /**
     * Created lazily by createAdsMediaSource and reused across playbacks; releasePlayer only
     * detaches it from the player, while releaseAdsLoader destroys it.
     */
    private AdsLoader adsLoader;
    private URI loadedAdTagUri;
    private ViewGroup adUiViewGroup;

    private String streamingLiveURl;
    private String strProxyLive;
    private String contentUrlRerun;
    private String strProxyRerun;
    private String drmHeaderRerun;
    private String contentValueRerun;
    private String rerunAds;

    private String adsIMA;

    /**
     * The context comes from Contextor's shared instance, not from the activity. mActivity must be
     * assigned before buildDataSourceFactory runs, because that method reads it.
     */
    public PlayerManager(Activity mActivity) {
        super();
        context = Contextor.getInstance().getContext();
        this.mActivity = mActivity;
        dataSourceFactory = buildDataSourceFactory();

    }

    /**
     * Stores the view and progress bar used by both start methods and by the event listener; call
     * this before either start method.
     */
    public void initPlayer(PlayerView playerView, ProgressBar progressBar) {
        this.playerView = playerView;
        this.progressBar = progressBar;

    }

    /**
     * Reads the real stream location and DRM details from query parameters of streamingLiveURl:
     * the url parameter is the media that plays, and content_id_extra goes into the license URL.
     * Playback starts only when content_id_extra, content_type and provider_extra are all
     * non-empty and no player exists; otherwise the call only records its arguments.
     */
    public void callPlayerPlayLive(String streamingLiveURl, String strProxyLive, boolean haveAds, String adsIMA) {

        this.adsIMA = adsIMA;
        this.streamingLiveURl = streamingLiveURl;
        this.strProxyLive = strProxyLive;

        Uri liveUri = Uri.parse(streamingLiveURl);
        String content_id_extra = liveUri.getQueryParameter("content_id_extra");
        String content_type = liveUri.getQueryParameter("content_type");
        String provider_extra = liveUri.getQueryParameter("provider_extra");
        String mediaUrl = liveUri.getQueryParameter("url");

        LogHelper.d(LOG_TAG, "........................ads  " + adsIMA);

        if (this.streamingLiveURl != null
                && content_id_extra != null && !content_id_extra.equals("")
                && content_type != null && !content_type.equals("")
                && provider_extra != null && !provider_extra.equals("")
                && player == null) {

            // Example: strProxyLive "P" and content id "42" give "P?video_id=42" followed by
            // PROVIDER.
            drmSessionManager = getDRMSessionManager(this.strProxyLive + VIDEO_ID + content_id_extra + PROVIDER);

            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(trackSelectionFactory);

            RenderersFactory renderersFactory = ((MainApplication) (mActivity.getApplication())).buildRenderersFactory(false);

            player = new SimpleExoPlayer.Builder(mActivity.getBaseContext(), renderersFactory).setTrackSelector(trackSelector).build();
            // Shown at once; the listener hides it when the player reaches the idle, ready or
            // ended state.
            progressBar.setVisibility(View.VISIBLE);
            playerView.setPlayer(player);
            player.setPlayWhenReady(true);
            mediaSource = createMediaSource(haveAds, adsIMA, mediaUrl);
            LogHelper.d(LOG_TAG, "........................ads  " + adsIMA);
            player.prepare(mediaSource);
            player.addListener(new PlayerManager.PlayerEventListener());

        }
    }

    /**
     * Unlike the live path, the media URL and license proxy arrive directly as arguments, the
     * license request carries the headers from getRequestHeader, and a non-empty ad tag alone
     * decides whether ads are added. All five arguments are stored first because
     * getDRMSessionManagerRerun and getRequestHeader read them from fields.
     */
    public void callPlayerPlayRerun(String contentUrlRerun, String strProxyRerun, String drmHeaderRerun, String contentValueRerun, String rerunAds) {

        this.contentUrlRerun = contentUrlRerun;
        this.strProxyRerun = strProxyRerun;
        this.drmHeaderRerun = drmHeaderRerun;
        this.contentValueRerun = contentValueRerun;
        this.rerunAds = rerunAds;


        LogHelper.d(LOG_TAG, "callPlayerPlayRerun contentUrlRerun >>>>>>>>>>>>>>>>>> " + this.contentUrlRerun);
        LogHelper.d(LOG_TAG, "callPlayerPlayRerun strProxyRerun >>>>>>>>>>>>>>>>>> " + this.strProxyRerun);
        LogHelper.d(LOG_TAG, "callPlayerPlayRerun drmHeaderRerun >>>>>>>>>>>>>>>>>> " + drmHeaderRerun);
        // Only a placeholder is logged for contentValueRerun, so its value never reaches the log.
        LogHelper.d(LOG_TAG, "callPlayerPlayRerun contentValueRerun >>>>>>>>>>>>>>>>>> " + (this.contentValueRerun != null ? "<hidden>" : null));
        LogHelper.d(LOG_TAG, "callPlayerPlayRerun rerunAds >>>>>>>>>>>>>>>>>> " + this.rerunAds);

        if (player == null) {

            drmSessionManager = getDRMSessionManagerRerun();

            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(trackSelectionFactory);

            RenderersFactory renderersFactory = ((MainApplication) (mActivity.getApplication())).buildRenderersFactory(false);
            player = new SimpleExoPlayer.Builder(mActivity.getBaseContext(), renderersFactory).setTrackSelector(trackSelector).build();
            progressBar.setVisibility(View.VISIBLE);
            playerView.setPlayer(player);
            player.setPlayWhenReady(true);
            mediaSource = createMediaSourceRerun(rerunAds, this.contentUrlRerun);
            // The flag is computed before prepare; the seek after prepare goes to startWindow and
            // startPosition whenever startWindow is anything but C.INDEX_UNSET.
            boolean haveStartPosition = startWindow != C.INDEX_UNSET;
            player.prepare(mediaSource);
            player.addListener(new PlayerManager.PlayerEventListener());

            if (haveStartPosition) {
                player.seekTo(startWindow, startPosition);
            }
        }

    }

    /**
     * Casts the application to MainApplication, so the activity's application must be that class
     * or a ClassCastException is thrown.
     */
    private DataSource.Factory buildDataSourceFactory() {
        return ((MainApplication) mActivity.getApplication()).buildDataSourceFactory();
    }

    /**
     * Returns null when the SDK is below JELLY_BEAN_MR2, when no Widevine UUID is found, or when
     * the device reports the scheme as unsupported; buildMediaSource then passes that null to
     * every factory.
     */
    private DefaultDrmSessionManager getDRMSessionManager(String licenseUrl) {

        DefaultDrmSessionManager drmSessionManager = null;
        if (Util.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                UUID drmSchemeUuid = Util.getDrmUuid("widevine");
                if (drmSchemeUuid != null) {
                    drmSessionManager = buildDrmSessionManagerV18(drmSchemeUuid, licenseUrl, null, false);
                }
            } catch (UnsupportedDrmException e) {
                // unsupported drm
            }
        }
        return drmSessionManager;
    }

    /**
     * Same steps as getDRMSessionManager, but the license URL is strProxyRerun and the license
     * requests carry the headers from getRequestHeader.
     */
    private DefaultDrmSessionManager getDRMSessionManagerRerun() {
        DefaultDrmSessionManager drmSessionManager = null;
        if (Util.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                UUID drmSchemeUuid = Util.getDrmUuid("widevine");
                if (drmSchemeUuid != null) {
                    drmSessionManager = buildDrmSessionManagerV18(drmSchemeUuid, this.strProxyRerun, getRequestHeader(), false);
                }
            } catch (UnsupportedDrmException e) {
                // unsupported drm
            }
        }
        return drmSessionManager;
    }

    /**
     * The user agent is built from the app name; license requests call this with a null bandwidth
     * meter.
     */
    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        String userAgent = Util.getUserAgent(context, context.getString(R.string.app_name));

        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }


    /**
     * Returns a flat name/value array: the caller-supplied header name with contentValueRerun,
     * then an Origin header. It returns null when contentValueRerun is null, so no headers are
     * added at all.
     */
    private String[] getRequestHeader() {

        String requestHeaderRerun[] = null;

        LogHelper.d(LOG_TAG, "contentUrlRerun " + contentUrlRerun);

        if (this.contentValueRerun != null) {
            requestHeaderRerun = new String[]{this.drmHeaderRerun, this.contentValueRerun, "Origin", "https://video-site.example"};

        }

        return requestHeaderRerun;

    }


    /**
     * Copies header pairs onto the license callback, then replaces any open framework DRM with a
     * new one for the given scheme before building the session manager.
     */
    private DefaultDrmSessionManager buildDrmSessionManagerV18(UUID uuid, String licenseUrl, String[] keyRequestPropertiesArray, boolean multiSession) throws UnsupportedDrmException {

        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl, buildHttpDataSourceFactory(null));

        // Array holds header name/value pairs
        if (keyRequestPropertiesArray != null) {
            // Stepping by two up to length - 1 reads pairs and skips a trailing unpaired name. For
            // example, length 4 sets pairs 0/1 and 2/3; length 5 also stops after 2/3.
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
            }
        }

        // Releasing first keeps only one framework DRM open, because the field is overwritten on
        // the next line.
        releaseMediaDrm();
        mediaDrm = FrameworkMediaDrm.newInstance(uuid);

        return new DefaultDrmSessionManager(uuid, mediaDrm, drmCallback, null, multiSession);

    }

    /**
     * Clears the player fields so a later start call builds a new player. The ads loader is only
     * detached, so createAdsMediaSource can reuse it, and the framework DRM is released.
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();

            player = null;
            mediaSource = null;
            trackSelector = null;
        }
        if (adsLoader != null) {
            adsLoader.setPlayer(null);
        }
        releaseMediaDrm();
    }

    private void releaseMediaDrm() {
        if (mediaDrm != null) {
            mediaDrm.release();
            mediaDrm = null;
        }
    }

    /**
     * Fully releases the loader and removes ad views from the player view's overlay; after this,
     * createAdsMediaSource creates a new loader on its next call.
     */
    public void releaseAdsLoader() {
        if (adsLoader != null) {
            adsLoader.release();
            adsLoader = null;
            loadedAdTagUri = null;
            playerView.getOverlayFrameLayout().removeAllViews();
        }
    }


    /**
     * Maps playback state to progress bar visibility: the bar is visible only while buffering and
     * hidden for idle, ready and ended. All other callbacks do nothing.
     */
    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray ignored, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            // Do nothing.
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            LogHelper.d(LOG_TAG, "playbackState  " + playbackState);
            switch (playbackState) {
                case Player.STATE_IDLE:
                    progressBar.setVisibility(View.GONE);

                    LogHelper.d(LOG_TAG, "playbackState STATE_IDLE ");

                    break;
                case Player.STATE_BUFFERING:
                    // Buffering. consider set the buffer in loading view to true
                    progressBar.setVisibility(View.VISIBLE);
                    LogHelper.d(LOG_TAG, "playbackState STATE_BUFFERING ");

                    break;
                case Player.STATE_READY:
                    // The player is able to immediately play from the current position. The player will be playing if getPlayWhenReady() is true, and paused otherwise.
                    progressBar.setVisibility(View.GONE);
                    LogHelper.d(LOG_TAG, "playbackState STATE_READY ");

                    break;
                case Player.STATE_ENDED:
                    progressBar.setVisibility(View.GONE);
                    // Ended. consider pausing the player here
                    LogHelper.d(LOG_TAG, "playbackState STATE_ENDED ");

                    break;
                default:
                    break;
            }

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {

        }
    }


    /**
     * Builds a source for any URI using whatever DRM session manager is currently set.
     */
    public MediaSource createMediaSource(Uri uri) {
        return buildMediaSource(uri);
    }

    public int[] getSupportedTypes() {
        return new int[]{C.TYPE_DASH, C.TYPE_HLS, C.TYPE_OTHER};
    }

    /**
     * Returns the plain content source when ads are turned off or the tag is null or empty;
     * otherwise it wraps the source with the parsed ad tag.
     */
    private MediaSource createMediaSource(boolean haveAds, String adsIMA, String mediaUrl) {

        MediaSource contentMediaSource = genMediaSource(mediaUrl);
        if (!haveAds || (adsIMA == null || adsIMA.equals("")) || (adsIMA.equals(""))) {
            return contentMediaSource;
        }

        return createAdsMediaSource(contentMediaSource, Uri.parse(adsIMA));
    }

    /**
     * There is no ads flag here: a non-null, non-empty tag alone enables ads.
     */
    private MediaSource createMediaSourceRerun(String adsIMA, String mediaUrl) {

        MediaSource contentMediaSource = genMediaSource(mediaUrl);
        if ((adsIMA == null || adsIMA.equals(""))) {
            return contentMediaSource;
        }

        return createAdsMediaSource(contentMediaSource, Uri.parse(adsIMA));

    }


    /**
     * The content type is inferred from mediaUrl inside buildMediaSource.
     */
    private MediaSource genMediaSource(String mediaUrl) {
        return buildMediaSource(Uri.parse(mediaUrl));


    }

    /**
     * Wraps the content with an AdsMediaSource. The loader is bound to the current player, so the
     * player must already exist, as it does in both start methods.
     */
    private MediaSource createAdsMediaSource(MediaSource contentMediaSource, Uri adTagUri) {
        try {
            // The IMA extension is looked up by name so that the app still builds and runs without
            // it. If it is absent, this method returns the content source without ads; any other
            // reflective failure is rethrown unchecked.
            Class<?> loaderClass = Class.forName("com.google.android.exoplayer2.ext.ima.ImaAdsLoader");
            // Only the first ad tag creates the loader; later calls reuse it even when the tag URI
            // differs.
            if (adsLoader == null) {
                // Load the IMA extension using reflection.
                // The ads loader is reused for multiple playbacks.
                adsLoader = loaderClass.asSubclass(AdsLoader.class).getConstructor(Context.class, Uri.class).newInstance(context, adTagUri);
            }
            adsLoader.setPlayer(player);

            MediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);

            // Ad media loads through a default factory over the shared data source factory, and
            // ads are drawn over playerView.
            return new AdsMediaSource(contentMediaSource, new DataSpec(adTagUri), adTagUri, mediaSourceFactory, adsLoader, playerView);
        } catch (ClassNotFoundException e) {
            // IMA extension not loaded.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return contentMediaSource;

    }


    /**
     * Picks the factory from the URI's inferred type; for example, a path ending in .m3u8 gives
     * TYPE_HLS. Each factory gets the same, possibly null, DRM session manager, and an unknown
     * type throws IllegalStateException.
     */
    private MediaSource buildMediaSource(Uri uri) {
        int type = Util.inferContentType(uri);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory).setDrmSessionManager(drmSessionManager).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory).setDrmSessionManager(drmSessionManager).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).setDrmSessionManager(drmSessionManager).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory).setDrmSessionManager(drmSessionManager).createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }


}
