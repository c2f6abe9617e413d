/*
 * Error consumer that answers any throwable with a single fixed message through the callback,
 * ignoring the throwable.
 */
package tr.com.taldedex.android.data.network

import io.reactivex.functions.Consumer
import tr.com.taldedex.android.common.callback.ApiCallback

class GenericErrorHandler<T>(private val callback: ApiCallback<T>) : Consumer<Throwable> {
    override fun accept(throwable: Throwable?) = callback.onError("Bir hata oluştu.")
}
