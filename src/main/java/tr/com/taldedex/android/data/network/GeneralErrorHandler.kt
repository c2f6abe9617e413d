/*
 * Error consumer that drops the throwable and reports one fixed generic failure message to the
 * callback, whatever went wrong.
 */
package tr.com.taldedex.android.data.network

import io.reactivex.functions.Consumer
import tr.com.taldedex.android.common.callback.ApiCallback

/** Genel işlem hatalarını işleyen istek hata dinleyicisi */
internal class GeneralErrorHandler<T>(private val callback: ApiCallback<T>) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        callback.onError("Bir hata oluştu.")
    }
}
