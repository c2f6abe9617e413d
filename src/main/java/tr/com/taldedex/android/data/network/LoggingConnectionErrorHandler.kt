/*
 * Error consumer that reports a fixed message to the callback for any throwable and leaves the
 * throwable unused.
 */
package tr.com.taldedex.android.data.network

import io.reactivex.functions.Consumer
import tr.com.taldedex.android.common.callback.ApiCallback

class LoggingConnectionErrorHandler<T>(private val callback: ApiCallback<T>) : Consumer<Throwable> {
    override fun accept(throwable: Throwable?) {
        callback.onError("Bağlantı Hatası")
    }
}
