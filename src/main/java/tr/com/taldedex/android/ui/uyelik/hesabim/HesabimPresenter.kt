/*
 * Loads the account data and hands it to the attached view. The constructor attaches the view, and
 * initialize starts the fetch, whose callback calls showResult on success or showError on failure.
 * The request is kept in the presenter's composite disposable.
 */
package tr.com.taldedex.android.ui.uyelik.hesabim

import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.mvp.BasePresenter
import tr.com.taldedex.android.mvp.MvpView
import tr.com.taldedex.android.data.network.NetworkApi
import tr.com.taldedex.android.data.network.model.HesabimModel

/**
 * Hesabim verisi icin hazirlanmis Presenter sinifidir.
 */
class HesabimPresenter(attachedTo: MvpView<HesabimModel>) : BasePresenter<HesabimModel>() {

    init {
        // The view is attached at construction, so it is already set before initialize can start
        // the fetch whose callbacks call getView().
        attachView(attachedTo)
    }

    override fun initialize() {
        getCompositeDisposable().add(NetworkApi.fetchHesabim(object : ApiCallback<HesabimModel> {
            override fun onSuccess(data: HesabimModel) {
                getView().showResult(data)
            }

            // The view hides its loader and shows the error.
            override fun onError(message: String) { getView().showError(message) }
        }))
    }
}
