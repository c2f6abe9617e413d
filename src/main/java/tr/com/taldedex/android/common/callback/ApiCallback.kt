package tr.com.taldedex.android.common.callback

/** Bir isteğin sonucunu taşıyan geri çağırma */
interface ApiCallback<in T> {
    fun onSuccess(data: T)

    fun onError(message: String)
}
