package tr.com.taldedex.android

import android.os.Looper
import com.karumi.dexter.Dexter
import org.robolectric.Shadows.shadowOf
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.data.network.ApiClient
import tr.com.taldedex.android.stub.ApiStubServer

/** The API stand-in shared by the tests, and waiting for requests that deliver on the main looper */
object TestSupport {
    val server: ApiStubServer by lazy {
        // Starting it sets the API URL property before any client is built.
        ApiStubServer().also { System.setProperty("taldedex.api.url", it.start()) }
    }

    /** Starts the stand-in and builds the app's client against it */
    fun online() {
        // Clears failures left by an earlier test.
        server.down = emptySet()
        resetClient()
    }

    /** Points the app's client at a port where nothing listens */
    fun offline() {
        // Touched so the server has started and set the URL; otherwise the restore below would
        // receive a null value and throw.
        server
        val url = System.getProperty("taldedex.api.url")
        System.setProperty("taldedex.api.url", "http://127.0.0.1:9/")
        resetClient()
        // Built while the dead URL is set, so the client keeps pointing there after the property
        // is restored.
        ApiClient.api
        System.setProperty("taldedex.api.url", url)
    }

    private fun resetClient() {
        // a permission request of an earlier test stays open: Robolectric starts no DexterActivity by itself
        Dexter::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        for (field in listOf("retrofit", "api")) {
            ApiClient::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        // Each test starts without a token from an earlier test.
        ApiClient.token = ""
    }

    fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Runs callbacks posted to the main looper before each check; without this, results
            // delivered there never arrive.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(10)
        }
    }

    /** Runs one request and returns its callback's result: the data, or the error text as a String */
    fun <T> call(start: (ApiCallback<T>) -> Unit): Result<T> {
        var result: Result<T>? = null
        start(object : ApiCallback<T> {
            override fun onSuccess(data: T) { result = Result.success(data) }
            override fun onError(message: String) { result = Result.failure(Exception(message)) }
        })
        waitUntil { result != null }
        return result!!
    }
}
