/*
 * Error consumer for favorites calls that sends one fixed message to the callback whatever the
 * throwable is.
 */
package tr.com.taldedex.android.data.network

import io.reactivex.functions.Consumer
import tr.com.taldedex.android.common.callback.ApiCallback

class FavoritesConnectionErrorHandler<T>(private val callback: ApiCallback<T>) : Consumer<Throwable> {
    override fun accept(throwable: Throwable?) {
        callback.onError("Bağlantı Hatası")
    }
}
