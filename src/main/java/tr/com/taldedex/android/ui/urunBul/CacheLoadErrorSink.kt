/*
 * Consumer for cache-loading errors whose accept ignores every Throwable passed.
 */
package tr.com.taldedex.android.ui.urunBul

import io.reactivex.functions.Consumer

internal object CacheLoadErrorSink : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
    }
}
