/*
 * An abstract activity that hosts a drawer, a bottom navigation bar and a toolbar, and swaps
 * fragments inside R.id.container by string tag. onCreate inflates the subclass layout, installs
 * the toolbar, sets up the bottom bar and wires every drawer button. Each handler either starts
 * another activity or calls showFragment. It then puts the toolbar into one of three modes: title
 * text, logo image, or welcome text, with the choice between logo and welcome made by whether
 * SessionManager holds an account. currentTag and paused are shared by showFragment, onBackPressed
 * and the lifecycle callbacks.
 */
package tr.com.taldedex.android.mvp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import org.greenrobot.eventbus.EventBus
import tr.com.taldedex.android.R
import tr.com.taldedex.android.ViewIds
import tr.com.taldedex.android.common.DebugFlags
import tr.com.taldedex.android.common.SessionManager
import tr.com.taldedex.android.core.localcache.LocalCache
import tr.com.taldedex.android.about.AboutFragment
import tr.com.taldedex.android.ui.catalog.CatalogFragment
import tr.com.taldedex.android.customerservice.CustomerServiceFragment
import tr.com.taldedex.android.screens.toolbox.ToolboxFragment
import tr.com.taldedex.android.data.events.SessionChangedEvent
import tr.com.taldedex.android.ui.alisveris.AlisverisActivity
import tr.com.taldedex.android.ui.anasayfa.AnasayfaFragment
import tr.com.taldedex.android.ui.kampanyalar.KampanyalarFragment
import tr.com.taldedex.android.ui.taldedexKart.TekzenkartActivity
import tr.com.taldedex.android.ui.urunBul.UrunBulActivity
import tr.com.taldedex.android.ui.uyelik.alisverislerim.AlisverislerimFragment
import tr.com.taldedex.android.ui.uyelik.favorilerim.FavorilerimFragment
import tr.com.taldedex.android.ui.uyelik.girisYap.GirisYapActivity
import tr.com.taldedex.android.ui.uyelik.hesabim.HesabimFragment
import tr.com.taldedex.android.ui.uyelik.puanVeCeklerim.PuanVeCeklerimFragment
import tr.com.taldedex.android.ui.uyelik.uyeOl.UyeOlActivity

abstract class BaseDrawerActivity : AppCompatActivity(), BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Tag of the fragment last placed by showFragment. onBackPressed compares it with "anasayfa"
     * to decide whether back leaves this screen. It stays empty until the first successful
     * showFragment.
     */
    private var currentTag: String = ""
    /**
     * Set by onPause and onStop, cleared by onResume; while true, showFragment returns without
     * touching the fragment manager or currentTag.
     */
    private var paused = false

    /**
     * Called after nearly every drawer and bottom-bar action so the open panel does not stay over
     * the new screen.
     */
    private fun closeDrawer() {
        this.findViewById<DrawerLayout>(ViewIds.drawer_layout).closeDrawer(Gravity.START)
    }

    /**
     * Every lookup here needs the inflated layout, so this must run after setContentView in
     * onCreate; a missing button id would make findViewById return null and the call fail.
     */
    private fun setupDrawerListeners() {
        findViewById<Button>(ViewIds.drawer_girisyap).setOnClickListener {
            startActivity(Intent(applicationContext, GirisYapActivity::class.java))
            closeDrawer()
        }

        // Shows anasayfa before clearing the session, so the toolbar mode is not switched here.
        // The event flag is read from getAccount after the clearing calls, so it reports whether
        // an account is still present afterwards.
        findViewById<Button>(ViewIds.drawer_cikis).setOnClickListener {
            showFragment(AnasayfaFragment.newInstance(), "anasayfa")
            findViewById<ImageView>(ViewIds.backButton).visibility = View.GONE
            /**
             * Clear stored data
             */
            SessionManager.saveAccount(null)
            SessionManager.setAccessToken(null)
            SessionManager.setLoggedIn(false)
            LocalCache.setToken(null)
            EventBus.getDefault().post(SessionChangedEvent(SessionManager.getAccount() != null))
            closeDrawer()
        }

        // The same toolbar choice is repeated in setupBackButton, onNavigationItemSelected and
        // onBackPressed. The welcome text uses only the first space-separated word of isimSoyisim,
        // so "A B C" shows "A" in bold under the greeting.
        findViewById<Button>(ViewIds.drawer_anasayfa).setOnClickListener {
            if (SessionManager.getAccount() == null) {
                showToolbarImage(R.drawable.tekzenlogoyazisiz)
            } else {
                showWelcomeText("Merhaba<br/><b>${SessionManager.getAccount()?.isimSoyisim!!.split(" ").first()}</b>")
            }
            showFragment(AnasayfaFragment.newInstance(), "anasayfa")
            findViewById<ImageView>(ViewIds.backButton).visibility = View.GONE
            closeDrawer()
        }

        findViewById<Button>(ViewIds.drawer_uyeol).setOnClickListener {
            startActivity(Intent(applicationContext, UyeOlActivity::class.java))
            closeDrawer()
        }

        findViewById<Button>(ViewIds.drawer_tekzenkart).setOnClickListener {
            startActivity(Intent(applicationContext, TekzenkartActivity::class.java))
            closeDrawer()
        }

        // Pattern shared by the following buttons: place the fragment, show the back button, then
        // set a title. The title and back button change even when showFragment skips the swap
        // because the tag is already current or the activity is paused.
        findViewById<Button>(ViewIds.drawer_hesabim).setOnClickListener {
            showFragment(HesabimFragment.newInstance(), "hesabim")
            setupBackButton()
            showToolbarTitle("Hesabım")
            closeDrawer()
        }

        findViewById<Button>(ViewIds.drawer_siparislerim).setOnClickListener {
            showFragment(AlisverislerimFragment.newInstance(), "alisverislerim")
            setupBackButton()
            showToolbarTitle("Alışverişlerim")
            closeDrawer()
        }

        findViewById<Button>(ViewIds.drawer_puanveceklerim).setOnClickListener {
            showFragment(PuanVeCeklerimFragment.newInstance(), "puanveceklerim")
            setupBackButton()
            showToolbarTitle("Puan ve Çeklerim")
            closeDrawer()
        }

        findViewById<Button>(ViewIds.drawer_favorilerim).setOnClickListener {
            showFragment(FavorilerimFragment.newInstance(), "favorilerim")
            setupBackButton()
            showToolbarTitle("Favorilerim")
            closeDrawer()
        }

        findViewById<Button>(ViewIds.drawer_kampanyalar).setOnClickListener {
            showFragment(KampanyalarFragment.newInstance(), "kampanyalar")
            setupBackButton()
            showToolbarTitle("Kampanyalar")
            closeDrawer()
        }

        // An empty string leaves the title view visible but blank, with the lower border shown.
        findViewById<Button>(ViewIds.drawer_musterihizmetleri).setOnClickListener {
            showFragment(CustomerServiceFragment.newInstance(), "musterihizmetleri")
            setupBackButton()
            showToolbarTitle("")
            closeDrawer()
        }

        findViewById<Button>(ViewIds.drawer_uygulamayipaylas).setOnClickListener {
            DebugFlags.shareApp(this)
            closeDrawer()
        }

        findViewById<Button>(ViewIds.drawer_uygulamahakkinda).setOnClickListener {
            showFragment(AboutFragment.newInstance(), "uygulamahakkinda")
            setupBackButton()
            showToolbarTitle("Uygulama Hakkında")
            // Must come after showToolbarTitle, which always makes the lower border visible; in
            // the other order the border would stay shown.
            findViewById<View>(ViewIds.toolbar_lower_border).visibility = View.GONE
            closeDrawer()
        }

        // No setupBackButton here, so the back button keeps whatever visibility the previous
        // screen left it with.
        findViewById<Button>(ViewIds.drawer_aletcantasi).setOnClickListener {
            showFragment(ToolboxFragment.newInstance(), "aletcantasi")
            showToolbarImage(R.drawable.tekzenlogoyazisiz)
            closeDrawer()
        }

        findViewById<Button>(ViewIds.drawer_kullanimvegizlilik).setOnClickListener {
            // The privacy page opens only when its address is set. Otherwise the tap does nothing
            // and the drawer stays open.
            if (SessionManager.getAppSettings()?.privacy.isNullOrEmpty()) {
                // NOOP --- Do nothing...
            } else {
                try {
                    // The privacy value is passed as the "url" extra to AlisverisActivity. Any
                    // exception while building or starting the intent is caught, and this branch
                    // does not close the drawer either.
                    val url = SessionManager.getAppSettings()!!.privacy
                    val i = Intent(this, AlisverisActivity::class.java)
                    i.putExtra("url", url)
                    startActivity(i)
                } catch (e: Exception) { /* NOP */ }
            }
        }
    }

    /**
     * Of menu indices 0, 1, 3 and 4, none can show as checked, so index 2 is the only one of those
     * five that can appear selected. onCreate runs this before attaching the listener, so the
     * initial selection below does not reach onNavigationItemSelected.
     */
    private fun setupBottomNavigation() {
        findViewById<BottomNavigationView>(ViewIds.bottom_navigation_view).menu.getItem(0).isCheckable = false
        findViewById<BottomNavigationView>(ViewIds.bottom_navigation_view).menu.getItem(1).isCheckable = false
        findViewById<BottomNavigationView>(ViewIds.bottom_navigation_view).menu.getItem(3).isCheckable = false
        findViewById<BottomNavigationView>(ViewIds.bottom_navigation_view).menu.getItem(4).isCheckable = false
        findViewById<BottomNavigationView>(ViewIds.bottom_navigation_view).selectedItemId = R.id.bottom_navigation_alisveris
    }

    /**
     * Re-sets the click listener on every call. A tap restores the session-based toolbar mode,
     * shows anasayfa and hides the button again.
     */
    private fun setupBackButton() {
        findViewById<ImageView>(ViewIds.backButton).visibility = View.VISIBLE
        findViewById<ImageView>(ViewIds.backButton).setOnClickListener {
            if (SessionManager.getAccount() == null) {
                showToolbarImage(R.drawable.tekzenlogoyazisiz)
            } else {
                showWelcomeText("Merhaba<br/><b>${SessionManager.getAccount()?.isimSoyisim!!.split(" ").first()}</b>")
            }
            showFragment(AnasayfaFragment.newInstance(), "anasayfa")
            findViewById<ImageView>(ViewIds.backButton).visibility = View.GONE
        }
    }

    /**
     * Text mode: shows the lower border and title and hides the logo and both logged-in views.
     * Each view except the lower border is null-checked, so layouts lacking some of them still
     * work.
     */
    private fun showToolbarTitle(text: String) {
        findViewById<View>(ViewIds.toolbar_lower_border).visibility = View.VISIBLE
        if (findViewById<ImageView>(ViewIds.loggedIn_toolbar_image) != null) {
            findViewById<ImageView>(ViewIds.loggedIn_toolbar_image).visibility = View.GONE
        }
        if (findViewById<TextView>(ViewIds.loggedIn_welcome_text) != null) {
            findViewById<TextView>(ViewIds.loggedIn_welcome_text).visibility = View.GONE
        }
        if (findViewById<ImageView>(ViewIds.toolbar_image) != null) {
            findViewById<ImageView>(ViewIds.toolbar_image).visibility = View.GONE
        }
        if (findViewById<TextView>(ViewIds.toolbar_title) != null) {
            findViewById<TextView>(ViewIds.toolbar_title).visibility = View.VISIBLE
        }
        if (findViewById<TextView>(ViewIds.toolbar_title) != null) {
            findViewById<TextView>(ViewIds.toolbar_title).text = text
        }
    }

    /**
     * Logo mode: shows toolbar_image with the given drawable and hides the title and both
     * logged-in views; views missing from the layout are skipped.
     */
    fun showToolbarImage(resourceId: Int) {
        if (findViewById<ImageView>(ViewIds.toolbar_image) != null) {
            findViewById<ImageView>(ViewIds.toolbar_image).visibility = View.VISIBLE
        }
        if (findViewById<TextView>(ViewIds.toolbar_title) != null) {
            findViewById<TextView>(ViewIds.toolbar_title).visibility = View.GONE
        }
        if (findViewById<TextView>(ViewIds.loggedIn_welcome_text) != null) {
            findViewById<TextView>(ViewIds.loggedIn_welcome_text).visibility = View.GONE
        }
        if (findViewById<ImageView>(ViewIds.loggedIn_toolbar_image) != null) {
            findViewById<ImageView>(ViewIds.loggedIn_toolbar_image).visibility = View.GONE
        }
        if (findViewById<ImageView>(ViewIds.toolbar_image) != null) {
            findViewById<ImageView>(ViewIds.toolbar_image).setImageResource(resourceId)
        }
    }

    /**
     * Welcome mode: hides title and logo and shows both logged-in views. The text is parsed as
     * HTML, so "<br/>" becomes a line break and "<b>" bold.
     */
    fun showWelcomeText(title: String) {
        if (findViewById<TextView>(ViewIds.toolbar_title) != null) {
            findViewById<TextView>(ViewIds.toolbar_title).visibility = View.GONE
        }
        if (findViewById<ImageView>(ViewIds.toolbar_image) != null) {
            findViewById<ImageView>(ViewIds.toolbar_image).visibility = View.GONE
        }
        if (findViewById<TextView>(ViewIds.loggedIn_welcome_text) != null) {
            findViewById<TextView>(ViewIds.loggedIn_welcome_text).visibility = View.VISIBLE
        }
        if (findViewById<ImageView>(ViewIds.loggedIn_toolbar_image) != null) {
            findViewById<ImageView>(ViewIds.loggedIn_toolbar_image).visibility = View.VISIBLE
        }
        if (findViewById<TextView>(ViewIds.loggedIn_welcome_text) != null) {
            findViewById<TextView>(ViewIds.loggedIn_welcome_text).text = Html.fromHtml(title)
        }
    }

    protected fun getCurrentTag(): String {
        return currentTag
    }

    /**
     * Skips when tag equals currentTag or the activity is paused. If a fragment exists under
     * currentTag, the container content is replaced by the fragment the manager already holds
     * under tag, or by fragmentToPlace when none exists. A passed fresh instance is therefore
     * discarded when one with that tag is already known. The commits can throw
     * IllegalStateException once the activity state is saved.
     */
    @Throws(IllegalStateException::class)
    fun showFragment(fragmentToPlace: Fragment, tag: String) {
        if (currentTag == tag || paused) {
            return
        }
        // Applied to the passed instance even when the branch below reuses an existing fragment
        // instead.
        fragmentToPlace.retainInstance = true
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        val currentFragment = fragmentManager.findFragmentByTag(currentTag)
        val taggedFragment = fragmentManager.findFragmentByTag(tag)
        if (currentFragment != null) {
            if (taggedFragment != null) {
                transaction.replace(R.id.container, taggedFragment, tag)
                transaction.commit()
            } else {
                transaction.replace(R.id.container, fragmentToPlace, tag)
                transaction.commit()
            }
        } else {
            // With nothing shown under currentTag, an already added fragment returns early,
            // leaving currentTag unchanged.
            if (fragmentToPlace.isAdded) {
                return
            }
            transaction.add(R.id.container, fragmentToPlace, tag)
            transaction.commit()
        }
        // Reached only after a commit, so currentTag tracks the last requested placement.
        currentTag = tag
    }

    override fun attachBaseContext(newBase: Context?) {
        // Routes view inflation for this activity through ViewPump; newBase is asserted non-null.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase!!))
    }

    /**
     * Returning true marks the tapped item as selected, and false leaves the selection unchanged.
     * So only bottom_navigation_alisveris and unknown ids can become selected; the other items act
     * as plain buttons.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.bottom_navigation_tekzenkart -> {
                // Without an account the card item opens GirisYapActivity instead.
                if (SessionManager.getAccount() == null) {
                    startActivity(Intent(applicationContext, GirisYapActivity::class.java))
                    closeDrawer()
                } else {
                    startActivity(Intent(applicationContext, TekzenkartActivity::class.java))
                    closeDrawer()
                }
            }
            R.id.bottom_navigation_katalog -> {
                showFragment(CatalogFragment.newInstance(), "katalog")
                if (SessionManager.getAccount() == null) {
                    showToolbarImage(R.drawable.tekzenlogoyazisiz)
                } else {
                    showWelcomeText("Merhaba<br/><b>${SessionManager.getAccount()?.isimSoyisim!!.split(" ").first()}</b>")
                }
                closeDrawer()
            }
            R.id.bottom_navigation_alisveris -> {
                startActivity(Intent(this, AlisverisActivity::class.java))
                closeDrawer()
                return true
            }
            R.id.bottom_navigation_urunbul -> {
                startActivity(Intent(applicationContext, UrunBulActivity::class.java))
                closeDrawer()
            }
            R.id.bottom_navigation_menu -> {
                // Opens the drawer; it does not close it like the other branches.
                this.findViewById<DrawerLayout>(ViewIds.drawer_layout).openDrawer(Gravity.START)
            }
            else -> return true
        }
        return false
    }

    override fun onBackPressed() {
        // Order of checks: an open drawer is closed first. Back on anasayfa gets the default
        // handling. Any other tag returns to anasayfa with the session-based toolbar and a hidden
        // back button.
        if (this.findViewById<DrawerLayout>(ViewIds.drawer_layout).isDrawerOpen(Gravity.START)) {
            closeDrawer()
        } else if (currentTag == "anasayfa") {
            super.onBackPressed()
        } else {
            if (SessionManager.getAccount() == null) {
                showToolbarImage(R.drawable.tekzenlogoyazisiz)
            } else {
                showWelcomeText("Merhaba<br/><b>${SessionManager.getAccount()?.isimSoyisim!!.split(" ").first()}</b>")
            }
            showFragment(AnasayfaFragment.newInstance(), "anasayfa")
            findViewById<ImageView>(ViewIds.backButton).visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById below. The bottom bar is configured
        // before its listener is attached so that its initial selection is not handled by this
        // class.
        setContentView(getLayoutId())
        this.setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.setTitle("")
        setupBottomNavigation()
        findViewById<BottomNavigationView>(ViewIds.bottom_navigation_view).setOnNavigationItemSelectedListener(this)
        setupDrawerListeners()
    }

    override fun onPause() {
        // Set before super so that no showFragment call gets through once pausing begins.
        paused = true
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Cleared only after super.onResume has finished.
        paused = false

    }

    override fun onStop() {
        paused = true
        super.onStop()
    }

    /**
     * Subclasses supply the layout. It must contain every view fetched here without a null check:
     * drawer_layout, toolbar, bottom_navigation_view, backButton, toolbar_lower_border and each
     * drawer button.
     */
    @LayoutRes abstract fun getLayoutId(): Int

    /**
     * A single AnasayfaFragment reference shared by all instances in the process; this class
     * itself never calls setHomeFragment or getHomeFragment.
     */
    companion object {
        private var homeFragment: AnasayfaFragment? = null

        fun getHomeFragment(): AnasayfaFragment? {
            return homeFragment
        }

        fun setHomeFragment(fragment: AnasayfaFragment?) {
            this.homeFragment = fragment
        }
    }
}
