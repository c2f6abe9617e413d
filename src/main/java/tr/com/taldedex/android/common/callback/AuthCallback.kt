package tr.com.taldedex.android.common.callback

/** Bir işlemin başarılı olup olmadığını bildiren geri çağırma */
interface AuthCallback {
    fun onResult(success: Boolean)
}
