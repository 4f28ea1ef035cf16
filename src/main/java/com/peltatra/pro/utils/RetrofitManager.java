/*
 * Holds one Retrofit client for the app's server API, with Gson dates in a fixed pattern and
 * callbacks posted to the main thread. getInstance builds it lazily and rebuilds it whenever
 * getBaseUrl no longer matches the URL it was built with. Setting or clearing the base_server_url
 * system property therefore switches servers on the next getInstance call.
 */
package com.peltatra.pro.utils;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.peltatra.pro.BuildConfig;
import com.peltatra.pro.network.RetrofitInterfaceService;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {
    private static RetrofitManager instance;
    private final RetrofitInterfaceService retrofitInterfaceService;
    /**
     * Field initialisers run before the constructor body, so the builder below already sees this
     * value; getInstance compares against it to detect a changed server.
     */
    private final String baseUrl = getBaseUrl();

    private RetrofitManager() {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl + "/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                // Callbacks on the main thread, as Retrofit does on a device (the JVM it runs on in tests has none).
                .callbackExecutor(new Executor() {
                    private final Handler main = new Handler(Looper.getMainLooper());

                    @Override
                    public void execute(Runnable command) {
                        main.post(command);
                    }
                })
                .build();
        retrofitInterfaceService = retrofit.create(RetrofitInterfaceService.class);
    }

    /** The server every URL is built on: the system property base_server_url, else the build's. */
    public static String getBaseUrl() {
        return System.getProperty("base_server_url", BuildConfig.base_server_url);
    }

    public static synchronized RetrofitManager getInstance() {
        if (instance == null || !instance.baseUrl.equals(getBaseUrl())) {
            instance = new RetrofitManager();
        }
        return instance;
    }

    public RetrofitInterfaceService getRetrofitInterfaceService() {
        return retrofitInterfaceService;
    }
}
