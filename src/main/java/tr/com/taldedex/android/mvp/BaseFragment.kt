/*
 * Base for fragments that inflates getLayoutId without attaching to the container, then builds the
 * loading dialog in onViewCreated before calling onViewReady, so subclasses can use dialogUtils
 * there. releaseResources runs on detach, and the view cache is cleared when the view is
 * destroyed.
 */
package tr.com.taldedex.android.mvp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import tr.com.taldedex.android.utils.LoadingDialog

abstract class BaseFragment : Fragment() {

    // Cache of looked-up views, cleared when the view is destroyed
    private var viewCache: HashMap<*,*>? = null

    protected lateinit var dialogUtils: LoadingDialog

    protected fun showToast(message: String) = Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onDetach() {
        releaseResources()
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws if the fragment has no activity at this point.
        dialogUtils = LoadingDialog(activity!!)

        onViewReady()
    }

    abstract fun getLayoutId(): Int

    abstract fun releaseResources()

    abstract fun onViewReady()

    open fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super, so the cache is cleared on every view teardown.
        clearViewCache()
    }
}
