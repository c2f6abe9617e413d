/*
 * One points entry: usable and used points and a description, all nullable.
 */
package tr.com.taldedex.android.data.network.model

import androidx.annotation.Keep

@Keep
data class Puan(
    val kullanilabilirPuan : Double?,
    val kullanilanPuan     : Double?,
    val aciklama           : String?
)
