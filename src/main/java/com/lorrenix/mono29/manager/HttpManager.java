package com.lorrenix.mono29.manager;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpManager {

    /**
     * Retrofit requires a base URL that ends with "/", which both of these do. The system
     * properties mono29.feed.url and mono29.seeme.url point them elsewhere (a local server).
     */
    private final String MONO29_FEED = System.getProperty("mono29.feed.url", "https://feed.example/feed/");

    private final String SEEME_FEED = System.getProperty("mono29.seeme.url", "https://api.example/api/v4/");

    private ApiServices service;

    private static final Map<String, HttpManager> instances = new HashMap<>();

    private Context mContext;

    private String feedBase;

    private HttpManager(String site) {
        this.mContext = Contextor.getInstance().getContext();

        // Any casing of "mono29" selects the first feed, and every other value selects the second.
        // site must be non-null.
        if (site.equalsIgnoreCase("mono29")) {
            feedBase = MONO29_FEED;
        } else {
            feedBase = SEEME_FEED;
        }

        // callTimeout caps the whole call at 2 minutes, on top of the per-phase timeouts.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .callTimeout(2, TimeUnit.MINUTES)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);

        //Configuring API Requests
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(feedBase)
                .addConverterFactory(GsonConverterFactory.create())
                .client(clientBuilder.build())
                .build();

        service = retrofit.create(ApiServices.class);
    }

    /**
     * One instance for each site, each with its own base URL.
     */
    public static HttpManager getInstance(String site) {
        if (!instances.containsKey(site)) instances.put(site, new HttpManager(site));
        return instances.get(site);
    }

    public ApiServices getService() {
        return service;
    }
}
