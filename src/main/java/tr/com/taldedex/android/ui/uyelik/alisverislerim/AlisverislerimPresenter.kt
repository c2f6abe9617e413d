/*
 * Fetches the purchase list for the view attached at construction and hands back either a model or
 * an error message. Each initialize call starts one request and adds its disposable to the base
 * presenter's composite.
 */
package tr.com.taldedex.android.ui.uyelik.alisverislerim

import tr.com.taldedex.android.mvp.BasePresenter
import tr.com.taldedex.android.mvp.MvpView
import tr.com.taldedex.android.data.network.NetworkApi
import tr.com.taldedex.android.data.network.model.Alisveris
import tr.com.taldedex.android.common.callback.ApiCallback

class AlisverislerimPresenter(attachedTo: MvpView<AlisverislerimModel>) : BasePresenter<AlisverislerimModel>() {

    init {
        attachView(attachedTo)
    }

    override fun initialize() {
        val disposable = NetworkApi.fetchAlisverislerim(object : ApiCallback<List<Alisveris>> {
            override fun onSuccess(data: List<Alisveris>) {
                // The received list is copied into a new ArrayList, because the model field
                // requires that type.
                getView().showResult(AlisverislerimModel(ArrayList<Alisveris>(data)))
            }

            override fun onError(message: String) {
                getView().showError(message)
            }
        })

        getCompositeDisposable().add(disposable)
    }
}
