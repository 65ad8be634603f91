package com.dorlarel.utils;

import android.os.Handler;
import android.os.Looper;

import com.dorlarel.Class_Global;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client on Class_Global.Base_Url once. Callbacks run on the main thread, as
 * the screens touch their views in them.
 */
public class MyRetofit {
    private static RetrofitAPI retrofitAPI;

    public static RetrofitAPI getRetrofitAPI() {
        if (retrofitAPI == null) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofitAPI = new Retrofit.Builder()
                    .baseUrl(Class_Global.Base_Url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build()
                    .create(RetrofitAPI.class);
        }
        return retrofitAPI;
    }
}
