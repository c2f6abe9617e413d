/*
 * Base for presenters that report to an MvpView. attachView must run before getView, dispose or
 * getCompositeDisposable, since both fields are lateinit. Each attach creates a fresh
 * CompositeDisposable.
 */
package tr.com.taldedex.android.mvp

import io.reactivex.disposables.CompositeDisposable

abstract class BasePresenter<T> {
    private lateinit var compositeDisposable: CompositeDisposable
    private lateinit var view: MvpView<T>

    protected fun attachView(view: MvpView<T>) {
        compositeDisposable = CompositeDisposable()
        this.view = view
    }
    /**
     * Initialize presenter
     */
    abstract fun initialize()

    fun dispose() {
        compositeDisposable.dispose()
    }

    protected fun getView(): MvpView<T> {
        return view
    }

    fun getCompositeDisposable(): CompositeDisposable {
        return compositeDisposable
    }
}
