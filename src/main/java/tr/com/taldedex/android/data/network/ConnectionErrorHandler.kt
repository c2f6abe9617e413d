/*
 * Error consumer for an Rx subscription that ignores the throwable's details and always hands the
 * callback the same fixed connection-error text.
 */
package tr.com.taldedex.android.data.network

import io.reactivex.functions.Consumer
import tr.com.taldedex.android.common.callback.ApiCallback

/** Bağlantı hatasını işleyen istek hata dinleyicisi */
internal class ConnectionErrorHandler<T>(private val callback: ApiCallback<T>) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        callback.onError("Bağlantı Hatası")
    }
}
