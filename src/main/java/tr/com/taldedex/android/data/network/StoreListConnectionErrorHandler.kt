/*
 * Error consumer that reports every throwable to the callback as the same fixed message.
 */
package tr.com.taldedex.android.data.network

import io.reactivex.functions.Consumer
import tr.com.taldedex.android.common.callback.ApiCallback

class StoreListConnectionErrorHandler<T>(private val callback: ApiCallback<T>) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        callback.onError("Bağlantı Hatası")
    }
}
