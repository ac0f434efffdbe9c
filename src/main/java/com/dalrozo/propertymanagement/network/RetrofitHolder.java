package com.dalrozo.propertymanagement.network;

import com.dalrozo.propertymanagement.App;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The shared HTTP pieces: one OkHttpClient, one Gson, and Retrofit instances (Gson replies,
 * RxJava2 Flowables) on the back end's address App.host. An instance is made again when
 * App.host has changed.
 */
public class RetrofitHolder {
    private static final Gson gson = new Gson();
    private static OkHttpClient client;
    /**
     * Keyed by base URL, so a changed App.host gets a new instance; the old ones stay in the map.
     */
    private static final Map<String, Retrofit> retrofits = new HashMap<>();

    /**
     * The lazy creation is synchronized so two threads never build two clients.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    public static Gson getGsonInstance() {
        return gson;
    }

    /**
     * The app's /apiv4 and /apiv2 (.ashx) services.
     */
    public static Retrofit getGosnInstance() {
        // Retrofit needs a base URL ending in "/", hence the appended slash.
        return getInstance(App.host + "/");
    }

    /**
     * The key service (key/dynamicKey/getDynamicKey.do, /key/bos/getBosKey.do). One path is
     * relative and one absolute, so the base URL is the host's root, and the key service is
     * served by the same back end as the rest.
     */
    public static Retrofit getJavaInstance() {
        // The base URL is the same as getGosnInstance's, so both return one shared Retrofit.
        return getInstance(App.host + "/");
    }

    /**
     * Synchronized so concurrent callers don't build and store two instances for one URL.
     */
    private static synchronized Retrofit getInstance(String baseUrl) {
        Retrofit retrofit = retrofits.get(baseUrl);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(getClient())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            retrofits.put(baseUrl, retrofit);
        }
        return retrofit;
    }
}
