package com.dortara.common.net

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit services: one Retrofit per base URL, all sharing one OkHttp client.
 * Headers added with addHeader go on every request, including requests of services made before.
 * Gson leaves out a field whose @Expose turns off that direction (Params.dataObj is not sent,
 * only its JSON text in data); fields without @Expose are all kept.
 */
object HttpRepository {

    private val headers = ConcurrentHashMap<String, String>()
    private val retrofits = ConcurrentHashMap<String, Retrofit>()

    private val gson = GsonBuilder()
        .addSerializationExclusionStrategy(ExposeStrategy { it.serialize })
        .addDeserializationExclusionStrategy(ExposeStrategy { it.deserialize })
        .create()

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(HeaderInterceptor())
            .build()
    }

    fun addHeader(header: HashMap<String, String>) {
        headers.putAll(header)
    }

    fun <T> service(cls: Class<T>, baseUrl: String): T {
        return retrofits.getOrPut(baseUrl) {
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
        }.create(cls)
    }

    private class ExposeStrategy(private val allowed: (Expose) -> Boolean) : ExclusionStrategy {
        override fun shouldSkipField(f: FieldAttributes): Boolean {
            val expose = f.getAnnotation(Expose::class.java) ?: return false
            return !allowed(expose)
        }

        override fun shouldSkipClass(clazz: Class<*>): Boolean = false
    }

    private class HeaderInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val builder = chain.request().newBuilder()
            headers.forEach { (name, value) -> builder.header(name, value) }
            return chain.proceed(builder.build())
        }
    }
}
