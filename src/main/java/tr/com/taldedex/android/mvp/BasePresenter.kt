package tr.com.taldedex.android.mvp

import io.reactivex.disposables.CompositeDisposable

/**
 * Base for presenters that hold Rx subscriptions for one MvpView.
 */
abstract class BasePresenter<T> {
    private lateinit var compositeDisposable: CompositeDisposable
    private lateinit var attachedTo: MvpView<T>

    /**
     * Must run before dispose() or getCompositeDisposable(), or the lateinit access throws. Each
     * call makes a fresh container, because a disposed one rejects new subscriptions.
     */
    protected fun attachPresenter(presenter: MvpView<T>) {
        compositeDisposable = CompositeDisposable()
        this.attachedTo = presenter
    }
    /**
     * Initialize presenter
     */
    abstract fun initialize()

    /**
     * Disposes every subscription added to the current container. Further adds to it are then
     * disposed at once.
     */
    fun dispose() {
        compositeDisposable.dispose()
    }

    protected fun getPresenter(): MvpView<T> {
        return attachedTo
    }

    fun getCompositeDisposable(): CompositeDisposable {
        return compositeDisposable
    }
}
