/*
 * Error consumer that converts any throwable into one fixed message for the callback, dropping its
 * details.
 */
package tr.com.taldedex.android.data.network

import io.reactivex.functions.Consumer
import tr.com.taldedex.android.common.callback.ApiCallback

class StringListConnectionErrorHandler<T>(private val callback: ApiCallback<T>) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        callback.onError("Bağlantı Hatası")
    }
}
