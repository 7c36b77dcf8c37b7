package com.dalbero.brush.base.data.net

import com.dalbero.brush.base.BuildConfig
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Retrofit 工厂: one Retrofit for the whole app.
 * The base URL is BuildConfig.BASE_API_URL unless the system property brush.server.url is set: then every
 * request, absolute @Url ones included, goes to that server's scheme, host and port.
 */
class RetrofitFactory private constructor() {

    companion object {
        val instance: RetrofitFactory by lazy { RetrofitFactory() }
    }

    private val retrofit: Retrofit

    init {
        val serverUrl = System.getProperty("brush.server.url")?.toHttpUrl()
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
        if (serverUrl != null) {
            client.addInterceptor { chain ->
                val url = chain.request().url.newBuilder()
                    .scheme(serverUrl.scheme).host(serverUrl.host).port(serverUrl.port).build()
                chain.proceed(chain.request().newBuilder().url(url).build())
            }
        }
        retrofit = Retrofit.Builder()
            .baseUrl(serverUrl ?: BuildConfig.BASE_API_URL.toHttpUrl())
            .client(client.build())
            // plain-text bodies (mark away, image upload, auth token) first, JSON after
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    fun <T> create(service: Class<T>): T = retrofit.create(service)
}
