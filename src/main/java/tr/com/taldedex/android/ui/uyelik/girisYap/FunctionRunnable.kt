package tr.com.taldedex.android.ui.uyelik.girisYap

/**
 * Verilen fonksiyonu Runnable olarak calistirir.
 */
internal class FunctionRunnable(private val block: () -> Any) : Runnable {
    override fun run() {
        // The block's return value is discarded; only its side effects matter.
        block()
    }
}
