/*
 * The view is attached at construction, so getView works when initialize runs. initialize requests
 * the data, then passes the model to showResult or the message to showError. The request's
 * disposable is held in the presenter's composite disposable.
 */
package tr.com.taldedex.android.ui.anasayfa

import tr.com.taldedex.android.mvp.BasePresenter
import tr.com.taldedex.android.mvp.MvpView
import tr.com.taldedex.android.common.callback.ApiCallback
import tr.com.taldedex.android.data.network.NetworkApi

class AnasayfaPresenter(view: MvpView<AnasayfaModel>) : BasePresenter<AnasayfaModel>() {
    init {
        attachView(view)
    }

    override fun initialize() {
        val disposable = NetworkApi.fetchAnasayfa(object : ApiCallback<AnasayfaModel> {

            override fun onSuccess(data: AnasayfaModel) {
                getView().showResult(data)
            }

            override fun onError(message: String) {
                getView().showError(message)
            }
        })
        getCompositeDisposable().add(disposable)
    }
}
