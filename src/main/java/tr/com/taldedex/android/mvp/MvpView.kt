/*
 * Callbacks that deliver either an error message or a result of type T to a view.
 */
package tr.com.taldedex.android.mvp

interface MvpView<T> {
    fun showError(errorMessage: String)
    fun showResult(result: T)
}
