/*
 * Carries the login state as a mutable flag; @Keep stops shrinkers from removing or renaming it.
 */
package tr.com.taldedex.android.data.events

import androidx.annotation.Keep

@Keep
class SessionChangedEvent(var isLoggedIn: Boolean)
