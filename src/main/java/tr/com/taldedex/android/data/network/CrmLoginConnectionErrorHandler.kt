/*
 * Error consumer that turns every throwable into the same fixed message for the callback, ignoring
 * its type.
 */
package tr.com.taldedex.android.data.network

import io.reactivex.functions.Consumer
import tr.com.taldedex.android.common.callback.ApiCallback

class CrmLoginConnectionErrorHandler<T>(private val callback: ApiCallback<T>) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        callback.onError("Bağlantı Hatası")
    }
}
