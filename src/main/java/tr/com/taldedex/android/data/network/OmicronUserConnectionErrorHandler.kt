/*
 * Error consumer that maps every throwable to one fixed message for the callback and keeps none of
 * its details.
 */
package tr.com.taldedex.android.data.network

import io.reactivex.functions.Consumer
import tr.com.taldedex.android.common.callback.ApiCallback

class OmicronUserConnectionErrorHandler<T>(private val callback: ApiCallback<T>) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        callback.onError("Bağlantı Hatası")
    }
}
