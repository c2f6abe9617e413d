/*
 * Holds one shared Retrofit instance and TaldedexApi proxy, built lazily on first access with an
 * OkHttp client that adds a bearer header and, when DebugFlags.isDebug() is true, logs full
 * bodies. The api property's getter falls back to getApi(), which builds everything only while
 * retrofit is null and afterwards returns the cached proxy. AuthInterceptor is added before the
 * logging interceptor, so logged requests already carry the Authorization header.
 */
package tr.com.taldedex.android.data.network

import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import tr.com.taldedex.android.common.DebugFlags
import tr.com.taldedex.android.common.SessionManager

class ApiClient {

    companion object {
        //#region Variables
        val apiKey = "YOUR_API_KEY"
        /**
         * Fallback bearer token: AuthInterceptor sends it only when the session has no access
         * token, and an empty string means no header is added.
         */
        var token: String = ""
        private var retrofit: Retrofit? = null
        var api: TaldedexApi? = null
            @JvmName("api") get() = field ?: getApi()
            private set
        //#endregion

        fun getApi(): TaldedexApi? {
            // retrofit serves as the built-once flag, and api is assigned at the end of this same
            // block.
            if (retrofit == null) {
                // construct the interceptor with your preferred level of logging
                val loggingInterceptor = HttpLoggingInterceptor()
                if (DebugFlags.isDebug()) {
                    loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
                } else {
                    loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
                }

                // build the custom OkHttpClient with the transport level logging interceptor
                val okHttpClient = OkHttpClient.Builder()
                    .addInterceptor(AuthInterceptor)
                    .addInterceptor(loggingInterceptor)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .build()
                // The taldedex.api.url system property can override the default base URL, and
                // Retrofit rejects a base URL that does not end in a slash.
                retrofit = Retrofit.Builder()
                    .baseUrl(System.getProperty("taldedex.api.url", "https://mobile.store.example/"))
                    .client(okHttpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                api = retrofit!!.create(TaldedexApi::class.java)
            }
            return api
        }

        // Adds the session's bearer token, or else the stored token when one is set
        object AuthInterceptor : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val original = chain.request()

                if (SessionManager.getAccessToken() != null) {
                    val request = original.newBuilder()
                        .addHeader("Authorization", "Bearer ${SessionManager.getAccessToken()}")
                        .build()

                    return chain.proceed(request)
                }
                else if (token.isNotEmpty()) {
                    val request = original.newBuilder()
                        .addHeader("Authorization", "Bearer $token")
                        .build()

                    return chain.proceed(request)
                } else {
                    return chain.proceed(original)
                }
            }
        }
    }
}
