/*
 * Builds a Retrofit client for each call from the api_base_url string resource, decoding JSON
 * bodies with Gson.
 */
package com.belrovex.kds.apiendpoints;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belrovex.kds.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClient {

    /**
     * The base URL is the api_base_url setting; callbacks come on the main thread.
     */
    public static Retrofit getClient(Context context) {
        // Posting callbacks through a main-looper handler makes onResponse and onFailure run on
        // the UI thread, where the activities show dialogs and start screens.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build();
    }
}
