/*
 * RxJava error consumer that reports any throwable to the callback as one fixed message,
 * discarding its details.
 */
package tr.com.taldedex.android.data.network

import io.reactivex.functions.Consumer
import tr.com.taldedex.android.common.callback.ApiCallback

class AccountConnectionErrorHandler<T>(private val callback: ApiCallback<T>) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        callback.onError("Bağlantı Hatası")
    }
}
