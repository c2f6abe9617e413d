/*
 * Consumer for cache-saving errors; accept discards the Throwable without any action.
 */
package tr.com.taldedex.android.ui.urunBul

import io.reactivex.functions.Consumer

internal object CacheSaveErrorSink : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
    }
}
