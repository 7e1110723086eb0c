/*
 * Builds one shared HTTP client, Retrofit instance and API service. Each is created lazily, so the
 * first read of apiService creates retrofit, which in turn creates okHttpClient.
 */
package com.cymezo.iscollector_rfid.data.remote

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitProvider {

    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        // Level NONE keeps the interceptor in the chain but logs nothing.
        level = HttpLoggingInterceptor.Level.NONE
    }

    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("iscollector.baseUrl") ?: ApiConstants.BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    val apiService: IsCollectorApiService by lazy {
        retrofit.create(IsCollectorApiService::class.java)
    }
}
