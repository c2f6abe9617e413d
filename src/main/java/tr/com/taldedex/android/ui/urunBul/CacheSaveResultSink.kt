/*
 * Consumer for cache-save results; accept ignores the Unit value it receives.
 */
package tr.com.taldedex.android.ui.urunBul

import io.reactivex.functions.Consumer

internal object CacheSaveResultSink : Consumer<Unit> {
    override fun accept(result: Unit?) {
    }
}
