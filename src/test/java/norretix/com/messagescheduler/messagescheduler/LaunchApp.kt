/*
 * Builds whichever activity the package's launch intent names, with that same intent, and prints
 * what it shows: the action bar title, each row of schedule_list, the labels of the four create
 * buttons and any dialog still showing. It makes no assertions, so it fails only if a lookup or
 * cast throws.
 */
package norretix.com.messagescheduler.messagescheduler

import android.app.Activity
import android.widget.Button
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app under Robolectric as the launcher does, through its MAIN/LAUNCHER intent, and
 * prints what the first screen shows. Run it with the command in the README.
 */
class LaunchApp : AppTest() {

    @Test
    fun launch() {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The class name comes from the manifest at run time, so the cast cannot be checked. The
        // later cast to AppCompatActivity throws if the launch screen is not one.
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(intent.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(screen, intent).setup().get() as AppCompatActivity
        println("Screen: ${screen.simpleName} - ${activity.supportActionBar?.title}")
        val list = activity.findViewById<ListView>(R.id.schedule_list)
        println("Scheduled messages: ${list.count}")
        for (i in 0 until list.count) {
            // Each row's newlines are replaced so that every row prints on one line.
            println("  " + list.getItemAtPosition(i).toString().replace("\n", " | "))
        }
        for (id in listOf(R.id.main_btn_sms, R.id.main_btn_email, R.id.main_btn_twitter, R.id.main_btn_whatsapp)) {
            println("Button: ${activity.findViewById<Button>(id).text}")
        }
        val dialog = ShadowDialog.getLatestDialog()
        // getLatestDialog can return a dialog that has already been dismissed, hence the isShowing
        // check. The cast assumes the dialog is an AlertDialog.
        if (dialog != null && dialog.isShowing) {
            val shadow = org.robolectric.Shadows.shadowOf(dialog as android.app.AlertDialog)
            println("Dialog: ${shadow.title} - ${shadow.message}")
        }
    }
}
