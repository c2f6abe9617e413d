/*
 * Click listener that ignores every click, shared as one instance.
 */
package tr.com.taldedex.android.ui.uyelik.girisYap

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        return
    }
}
