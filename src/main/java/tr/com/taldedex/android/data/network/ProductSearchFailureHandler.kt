/*
 * Reports any Throwable to the callback as one fixed error message, discarding the throwable's
 * details.
 */
package tr.com.taldedex.android.data.network

import io.reactivex.functions.Consumer
import tr.com.taldedex.android.common.callback.ApiCallback

class ProductSearchFailureHandler(val callback: ApiCallback<*>) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        callback.onError("Bağlantı Hatası")
    }
}
