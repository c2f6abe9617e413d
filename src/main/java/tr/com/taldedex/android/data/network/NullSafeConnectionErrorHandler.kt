/*
 * Error consumer whose callback may be null. It reports a fixed message when a callback exists and
 * does nothing otherwise.
 */
package tr.com.taldedex.android.data.network

import io.reactivex.functions.Consumer
import tr.com.taldedex.android.common.callback.ApiCallback

class NullSafeConnectionErrorHandler<T>(private val callback: ApiCallback<T>?) : Consumer<Throwable> {
    override fun accept(throwable: Throwable?) {
        if (callback == null) return
        callback.onError("Bağlantı Hatası")
    }
}
