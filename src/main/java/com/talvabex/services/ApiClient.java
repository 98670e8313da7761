/*
 * Builds one Retrofit instance on an OkHttp client with fixed timeouts and creates service
 * interfaces from it. The base address is read only once, in the constructor, so a Remote Config
 * change reaches only ApiClients created after it.
 */
package com.talvabex.services;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talvabex.network.RemoteConfigKeys;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Makes the Retrofit services of the app's server, on the base address that Remote Config gives
 * (key {@link RemoteConfigKeys#BASE_URL}).
 */
public class ApiClient {
    private final Retrofit retrofit;

    public ApiClient(Context context) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        // Retrofit rejects a base URL that does not end in "/", so a bad Remote Config value fails
        // here, in the constructor.
        retrofit = new Retrofit.Builder()
                .baseUrl(FirebaseRemoteConfig.getInstance().getString(RemoteConfigKeys.BASE_URL))
                .client(client)
                .build();
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
