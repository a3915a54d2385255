/*
 * Application entry point that sets up shared app state and hands out ExoPlayer factories for
 * streaming and cached playback. onCreate registers the application context with Contextor, builds
 * the user agent and creates an AppOpenManager. buildDataSourceFactory layers an HTTP-backed
 * DefaultDataSourceFactory under a read-only cache data source. That cache data source reads from
 * a single SimpleCache, which is created lazily together with its database provider and storage
 * directory. userAgent is set in onCreate, so HTTP factories should be built after the application
 * has been created.
 */
package com.lorrenix.mono29;

import static com.google.android.exoplayer2.DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
import static com.google.android.exoplayer2.DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON;
import static com.google.android.exoplayer2.DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER;

import android.app.Application;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.lorrenix.mono29.manager.AppOpenManager;
import com.lorrenix.mono29.manager.Contextor;

import java.io.File;

/**
 * @apiNote Main Application class
 */
public class MainApplication extends Application {
    /**
     * Subdirectory under the download directory where the SimpleCache keeps its files.
     */
    private static final String DOWNLOAD_CONTENT_DIRECTORY = "downloads";

    private static String token;

    /**
     * Set once in onCreate and passed to every HTTP data source factory built afterwards.
     */
    private String userAgent;
    private File downloadDirectory;
    /**
     * Created lazily by getDownloadCache under the instance lock, then shared by every data source
     * factory this class builds.
     */
    private Cache downloadCache;
    private DownloadManager downloadManager;
    private DatabaseProvider databaseProvider;

    @Override
    public void onCreate() {
        super.onCreate();
        ///////////////////////// initial provider for Context variable
        Contextor.getInstance().init(getApplicationContext());
        // ExoPlayer's Util.getUserAgent combines the given name with app and platform version
        // details.
        userAgent = Util.getUserAgent(this, "MONO29");
        // Constructed with this application; the instance is not kept in any field here.
        new AppOpenManager(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * @return HTTP Data source class object with the intended user agent and cache settings
     */
    public DataSource.Factory buildDataSourceFactory() {
        // DefaultDataSourceFactory sends network URIs to the HTTP factory, which carries this
        // app's user agent, and serves local schemes itself.
        DefaultDataSourceFactory upstreamFactory = new DefaultDataSourceFactory(this, buildHttpDataSourceFactory());
        // Wrapping with the download cache means content already in the cache is read from disk
        // instead of the network.
        return buildReadOnlyCacheDataSource(upstreamFactory, getDownloadCache());
    }

    /**
     * @return HTTP Data Source factory
     */
    public HttpDataSource.Factory buildHttpDataSourceFactory() {
        return new DefaultHttpDataSourceFactory(userAgent);
    }

    /* Returns a [DataSource.Factory].
     * @param upstreamFactory The upstream [DataSource.Factory] for the network.
     * @param cache The cache to be used.
     */
    protected static CacheDataSourceFactory buildReadOnlyCacheDataSource(DataSource.Factory upstreamFactory, Cache cache) {
        // The cache is only read here: reads use FileDataSourceFactory, and the null sink factory
        // means fetched data is never written into the cache. FLAG_IGNORE_CACHE_ON_ERROR makes a
        // request bypass the cache after a cache read error.
        return new CacheDataSourceFactory(
                cache,
                upstreamFactory,
                new FileDataSourceFactory(),
                /* cacheWriteDataSinkFactory= */ null,
                CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
                /* eventListener= */ null);
    }

    /**
     * @return Returns a new DefaultRenderersFactory instance with the chosen extension renderer mode.
     */
    public RenderersFactory buildRenderersFactory(boolean preferExtensionDecoders) {
        // Mapping: flag true and preferExtensionDecoders true gives PREFER, flag true and false
        // gives ON, and flag false gives OFF whatever the argument. This build sets the flag to
        // true, so the result is PREFER or ON.
        @DefaultRenderersFactory.ExtensionRendererMode int extensionRendererMode =
                useExtensionRenderers()
                        ? (preferExtensionDecoders ? EXTENSION_RENDERER_MODE_PREFER : EXTENSION_RENDERER_MODE_ON)
                        : EXTENSION_RENDERER_MODE_OFF;
        return new DefaultRenderersFactory(this).setExtensionRendererMode(extensionRendererMode);
    }

    /**
     * @return Returns the cache stored in the downloads directory
     */
    protected synchronized Cache getDownloadCache() {
        // The synchronized check keeps concurrent callers from creating two SimpleCache instances
        // on the same folder, which SimpleCache rejects.
        if (downloadCache == null) {
            File downloadContentDirectory = new File(getDownloadDirectory(), DOWNLOAD_CONTENT_DIRECTORY);
            // NoOpCacheEvictor never removes entries, so cached content stays until it is deleted
            // explicitly. The database provider stores the cache index.
            downloadCache = new SimpleCache(downloadContentDirectory, new NoOpCacheEvictor(), getDatabaseProvider());
        }
        return downloadCache;
    }

    /**
     * Creates one ExoDatabaseProvider lazily; its only caller is the synchronized
     * getDownloadCache.
     */
    private DatabaseProvider getDatabaseProvider() {
        if (databaseProvider == null) {
            databaseProvider = new ExoDatabaseProvider(this);
        }
        return databaseProvider;
    }

    /**
     * Prefers app-specific external storage. getExternalFilesDir returns null when shared storage
     * is unavailable, so it falls back to internal storage, and the chosen directory is kept for
     * later calls.
     */
    private File getDownloadDirectory() {
        if (downloadDirectory == null) {
            downloadDirectory = getExternalFilesDir(null);
            if (downloadDirectory == null) {
                downloadDirectory = getFilesDir();
            }
        }
        return downloadDirectory;
    }

    /**
     * Returns whether extension renderers should be used.
     */
    public static boolean useExtensionRenderers() {
        // Read from the compile-time build flag, so the value is fixed for a given build.
        return BuildConfig.USE_DECODER_EXTENSIONS;
    }
}
