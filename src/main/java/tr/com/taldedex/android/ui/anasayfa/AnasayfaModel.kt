/*
 * Carries the result of NetworkApi.fetchAnasayfa to the view: a slider list, three product lists,
 * campaigns and a text. Every field may be null, and only puanText can be reassigned.
 */
package tr.com.taldedex.android.ui.anasayfa

import androidx.annotation.Keep
import tr.com.taldedex.android.data.network.model.Kampanya
import tr.com.taldedex.android.data.network.model.SliderModel
import tr.com.taldedex.android.data.network.model.Urun

@Keep
data class AnasayfaModel(val sliderModels: List<SliderModel>?, val gununFirsatlari: List<Urun>?, val sizinIcinSectiklerimiz: List<Urun>?, val yildizliUrunler: List<Urun>?, val kampanyalar: List<Kampanya>?, var puanText: String?)
