/*
 * Loads campaigns through NetworkApi.fetchKampanyalar and forwards the outcome to the attached
 * view. A success arrives as a KampanyalarModel and an error as its message. The subscription that
 * the call returns is added to the presenter's composite disposable, so disposing the presenter
 * can release it.
 */
package tr.com.taldedex.android.ui.kampanyalar

import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.mvp.BasePresenter
import tr.com.taldedex.android.mvp.MvpView
import tr.com.taldedex.android.data.network.NetworkApi
import tr.com.taldedex.android.data.network.model.Kampanya

/**
 * Attaches the view at construction so getView() can deliver results once initialize runs.
 */
class KampanyalarPresenter(view: MvpView<KampanyalarModel>) : BasePresenter<KampanyalarModel>() {

    init {
        attachView(view)
    }

    override fun initialize() {

        getCompositeDisposable().add(NetworkApi.fetchKampanyalar(object : ApiCallback<List<Kampanya>> {

            override fun onSuccess(data: List<Kampanya>) {
                // The list is copied into a new ArrayList because KampanyalarModel requires that
                // type rather than List.
                getView().showResult(KampanyalarModel(ArrayList(data)))
            }

            override fun onError(message: String) {
                getView().showError(message)
            }
        }))

    }

}
