/*
 * Hands out one shared OkHttpClient with 10-second read, write and connect timeouts. The first
 * getInstance call builds that client and the single manager under a class lock. Callers then use
 * getOKHttpClient, which returns the same static client every time.
 */
package com.eldatro.app.network.okhttputils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OKHttpManager {

    /**
     * Volatile, so the unlocked first null check never sees a half-built manager.
     */
    private static volatile OKHttpManager okHttpManager;
    private static OkHttpClient client;

    private static final long CONNECT_TIMEOUT = 10;
    private static final long READ_TIMEOUT = 10;
    private static final long WRITE_TIMEOUT = 10;

    private OKHttpManager() {
    }


    public static OKHttpManager getInstance() {
        if (null == okHttpManager) {
            synchronized (OKHttpManager.class) {
                if (null == okHttpManager) {
                    if (null == client) {
                        client = new OkHttpClient.Builder()
                                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                                .writeTimeout(WRITE_TIMEOUT,TimeUnit.SECONDS)
                                .connectTimeout(CONNECT_TIMEOUT,TimeUnit.SECONDS)
                                .build();
                    }
                    okHttpManager = new OKHttpManager();
                }
            }
        }
        return okHttpManager;
    }

    /**
     * 获取OkHttpClient
     */
    public OkHttpClient getOKHttpClient() {
        if (null == client) {
            client = new OkHttpClient();
        }
        return client;
    }


}
