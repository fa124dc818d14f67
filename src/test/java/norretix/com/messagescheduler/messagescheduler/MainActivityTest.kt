/*
 * Checks the dashboard as it is reached from the launcher. Launching must start
 * MessageSchedulerService. Schedule rows must render as text and open their update screen carrying
 * the row's id. The four create buttons must open their forms. Each test that doesn't exercise the
 * default-SMS prompt first stores an answer in PreferencesManager, so that no prompt appears
 * during the test. The prompt test goes through launch, answer, relaunch, menu reset and relaunch
 * in that order, because each step depends on the stored answer left by the one before.
 */
package norretix.com.messagescheduler.messagescheduler

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.Button
import android.widget.ListView
import norretix.com.messagescheduler.messagescheduler.activities.CreateEmailActivity
import norretix.com.messagescheduler.messagescheduler.activities.CreateScheduleActivity
import norretix.com.messagescheduler.messagescheduler.activities.CreateTwitterActivity
import norretix.com.messagescheduler.messagescheduler.activities.CreateWhatsAppActivity
import norretix.com.messagescheduler.messagescheduler.activities.MainActivity
import norretix.com.messagescheduler.messagescheduler.activities.UpdateEmailActivity
import norretix.com.messagescheduler.messagescheduler.activities.UpdateSMSActivity
import norretix.com.messagescheduler.messagescheduler.activities.UpdateTwitterActivity
import norretix.com.messagescheduler.messagescheduler.activities.UpdateWhatsAppActivity
import norretix.com.messagescheduler.messagescheduler.manager.PreferencesManager
import norretix.com.messagescheduler.messagescheduler.service.MessageSchedulerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import java.util.Date

class MainActivityTest : AppTest() {

    private fun launch(): MainActivity {
        // Clearing recorded dialogs makes prompt() see only what this launch shows. The prompt
        // test launches three times and relies on getting null after the second launch.
        ShadowAlertDialog.reset()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Confirms that the launcher maps to MainActivity, so these tests open the same screen and
        // intent that the launcher uses.
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
    }

    /**
     * Returns null when no alert has been shown since the last reset in launch().
     */
    private fun prompt(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()

    @Test
    fun launcherIntentOpensDashboardAndStartsScheduler() {
        // Storing any answer makes isDefaultHandlerSet() true. As the prompt test shows, the
        // relaunched dashboard then skips the prompt.
        PreferencesManager(app).setDefaultHandler(false)
        launch()
        assertEquals(MessageSchedulerService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun rowsShowSchedulesAndOpenTheirUpdateScreensWithBothIds() {
        PreferencesManager(app).setDefaultHandler(false)
        val at = Date(1_700_000_000_000)
        val ids = listOf(schedule("SMS", "sms text", "555", at, frequency = "DAILY"),
                schedule("EMAIL", "mail", "a@b.org", at, subject = "s"),
                schedule("TWITTER", "tweet", null, at),
                schedule("WHATSAPP", "chat", "777", at))
        // Rows are expected in the order the schedules were stored, so index i matches ids[i].
        val list = launch().findViewById<ListView>(R.id.schedule_list)
        assertEquals(4, list.count)
        // Row layout: type and recipient joined by two spaces, then the message, then the
        // formatted date, frequency and status joined by two spaces, with the three lines
        // separated by newlines.
        assertEquals("SMS  555\nsms text\n${Constants.dateTimeFormat.format(at)}  DAILY  NOT_SENT",
                list.getItemAtPosition(0))
        val screens = listOf(UpdateSMSActivity::class.java, UpdateEmailActivity::class.java,
                UpdateTwitterActivity::class.java, UpdateWhatsAppActivity::class.java)
        // A -1 default makes a missing extra fail the id comparison instead of passing unnoticed.
        for (i in 0 until 4) {
            list.performItemClick(null, i, i.toLong())
            val opened = nextStarted()!!
            assertEquals(screens[i].name, opened.component!!.className)
            assertEquals(ids[i], opened.getLongExtra(Constants.INTENT_MESSAGE_ID, -1))
            assertEquals(ids[i], opened.getLongExtra(Constants.INTENT_MESSAGE_SCHEDULE_ID, -1))
        }
    }

    @Test
    fun createButtonsOpenTheirForms() {
        PreferencesManager(app).setDefaultHandler(false)
        val main = launch()
        val forms = mapOf(R.id.main_btn_sms to CreateScheduleActivity::class.java,
                R.id.main_btn_email to CreateEmailActivity::class.java,
                R.id.main_btn_twitter to CreateTwitterActivity::class.java,
                R.id.main_btn_whatsapp to CreateWhatsAppActivity::class.java)
        for ((button, form) in forms) {
            main.findViewById<Button>(button).performClick()
            assertEquals(form.name, nextStarted()!!.component!!.className)
        }
        // Checked only after all four clicks, so this shows that the dashboard finishes once a
        // form has been opened.
        assertTrue(main.isFinishing)
    }

    @Test
    fun defaultSmsPromptStoresTheAnswerUntilTheMenuResetsIt() {
        // No answer is stored in this test, so this first launch shows the prompt.
        launch()
        prompt()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The answer is recorded from work queued on the main looper, so the queue is run before
        // the preference is read.
        ShadowLooper.idleMainLooper()
        assertTrue(PreferencesManager(app).isDefaultHandlerSet())

        val again = launch()
        assertNull(prompt())
        // The menu item clears the stored answer and starts MainActivity again.
        shadowOf(again).clickMenuItem(R.id.action_default_sms_handler)
        assertFalse(PreferencesManager(app).isDefaultHandlerSet())
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)

        launch()
        // A positive answer also stores the answer, and it starts the platform's role-request
        // intent for the default SMS role.
        prompt()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(PreferencesManager(app).isDefaultHandlerSet())
        assertEquals("android.app.role.action.REQUEST_ROLE", nextStarted()!!.action)
    }
}
