/*
 * Keeps two values in a private SharedPreferences file: a boolean default-handler flag and a
 * marker string that is "Y" once setDefaultHandler has run. resetDefaultHandler clears both
 * values, so isDefaultHandlerSet goes back to false.
 */
package norretix.com.messagescheduler.messagescheduler.manager

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

class PreferencesManager(_context: Context) {
    private val tag = PreferencesManager::class.java.simpleName
    private val prefName = "SMSDefaultHandler"
    private val keyDefaultHandler = "isDefaultHandler"
    private val keyDefaultHandlerSet = "isDefaultHandlerSet"

    private var pref: SharedPreferences
    var _context: Context = _context

    private var privateMode = Context.MODE_PRIVATE

    init {
        pref = _context.getSharedPreferences(prefName, privateMode)
    }

    fun setDefaultHandler(isDefaultHandler: Boolean) {
        val editor = pref.edit()
        editor.putBoolean(keyDefaultHandler, isDefaultHandler)
        // The "Y" marker records that a choice was made, whether the flag was set to true or to
        // false.
        editor.putString(keyDefaultHandlerSet, "Y")
        // apply writes to disk in the background, but reads through this same preferences object
        // see the new values at once.
        editor.apply()

        Log.d(tag, "Default Handler Modified!")
    }

    fun resetDefaultHandler() {
        val editor = pref.edit()
        editor.putBoolean(keyDefaultHandler, false)
        editor.putString(keyDefaultHandlerSet, "")

        editor.apply()

        Log.d(tag, "Default Handler Modified!")
    }

    fun isDefaultHandlerSet(): Boolean {
        // A missing key reads as an empty string, so both a never-set state and a reset state give
        // false.
        return pref.getString(keyDefaultHandlerSet, "") == "Y"
    }
}
