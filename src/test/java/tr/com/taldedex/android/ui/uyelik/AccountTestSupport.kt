package tr.com.taldedex.android.ui.uyelik

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.Disposable
import io.reactivex.plugins.RxJavaPlugins
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import tr.com.taldedex.android.R
import tr.com.taldedex.android.TestSupport
import tr.com.taldedex.android.TestSupport.call
import tr.com.taldedex.android.data.network.NetworkApi
import tr.com.taldedex.android.ui.uyelik.girisYap.GirisYapActivity

/** A member session against the stand-in and a host for the member screens */
object AccountTestSupport {
    /**
     * GSM numbers the test server answers for.
     */
    const val AYSE = "05321112233"
    const val MEHMET = "05439998877"

    /** The app token as the splash gets it, then the login screen's GSM and SMS code login */
    fun login(gsm: String) {
        TestSupport.online()
        // The app token is fetched first, as the login requests need it.
        call<List<Disposable>> { cb -> NetworkApi.runAllRequests(cb) }
        val login = Robolectric.buildActivity(GirisYapActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.epostaCredientalsEdittext).setText(gsm)
        login.findViewById<Button>(R.id.girisYapVeyaIlerleButton).performClick()
        // The button text changes once the code step is reached, and the second click sends the
        // code.
        TestSupport.waitUntil { login.findViewById<Button>(R.id.girisYapVeyaIlerleButton).text == "Kodu Doğrula" }
        login.findViewById<EditText>(R.id.sifreEdittext).setText(TestSupport.server.lastSmsCode(gsm))
        login.findViewById<Button>(R.id.girisYapVeyaIlerleButton).performClick()
        // The login screen finishes only once the code is accepted.
        TestSupport.waitUntil { login.isFinishing }
    }

    /** The activity holding the last fragment shown */
    lateinit var host: ActivityController<FragmentActivity>

    /** Shows the fragment the way the drawer places it, in a container of a plain activity */
    fun <F : Fragment> show(fragment: F): F {
        // Each call builds a new host. The previous one is replaced but not ended.
        host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // commitNow creates the fragment's view before show returns, so requireView works right
        // away.
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /** The screen the last shown fragment started */
    fun started(): Intent = shadowOf(host.get()).nextStartedActivity

    /** Taps row [position] of the list once it is laid out */
    fun RecyclerView.tap(position: Int, long: Boolean = false) {
        // Rows exist only after the list has laid them out, so the tap waits for that.
        TestSupport.waitUntil { findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView.let { if (long) it.performLongClick() else it.performClick() }
    }

    /** The errors of callbacks that threw, which RxJava could hand to no one, while [block] ran */
    fun rxErrors(block: () -> Unit): List<Throwable> {
        val errors = ArrayList<Throwable>()
        // The handler is reset in finally, even when the block throws, so later tests do not
        // collect into this list.
        RxJavaPlugins.setErrorHandler { errors += it }
        try { block() } finally { RxJavaPlugins.setErrorHandler(null) }
        return errors
    }

    /** Takes the last shown fragment off its activity, as the drawer does when another screen opens */
    fun leave(fragment: Fragment) = host.get().supportFragmentManager.beginTransaction().remove(fragment).commitNow()

    fun Fragment.text(id: Int): String = requireView().findViewById<TextView>(id).text.toString()

    fun Fragment.shown(id: Int): Boolean = requireView().findViewById<View>(id).visibility == View.VISIBLE

    /** The texts of every TextView under the view, in order */
    fun texts(view: View): List<String> = when {
        // A GONE or INVISIBLE view drops its whole subtree. Unlike the start screen's text walk,
        // views off screen are still read.
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOfNotNull((view as? TextView)?.text?.toString())
    }
}
