/*
 * Base for activities that inflates the subclass layout from getLayoutId in onCreate, then creates
 * the disposable container and loading dialog that subclasses share. onDestroy disposes that
 * container before the activity is torn down.
 */
package tr.com.taldedex.android.mvp

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import io.reactivex.disposables.CompositeDisposable
import tr.com.taldedex.android.R
import tr.com.taldedex.android.utils.LoadingDialog

abstract class BaseActivity : AppCompatActivity() {

    protected lateinit var dialogUtils: LoadingDialog
    protected lateinit var compositeDisposable: CompositeDisposable

    override fun attachBaseContext(newBase: Context?) {
        // ViewPump wraps the context so view inflation goes through its interceptors; a null
        // newBase throws here.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase!!))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        compositeDisposable = CompositeDisposable()
        dialogUtils = LoadingDialog(this)

        // The safe call skips layouts with no backButton view; where one exists, a click closes
        // the activity.
        findViewById<View>(R.id.backButton)?.setOnClickListener {
            finish()
        }
    }

    override fun onDestroy() {
        // This ends any subscriptions subclasses added; it relies on onCreate having set
        // compositeDisposable.
        compositeDisposable.dispose()
        super.onDestroy()
    }

    protected fun showToast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

    @LayoutRes
    abstract fun getLayoutId(): Int

}
