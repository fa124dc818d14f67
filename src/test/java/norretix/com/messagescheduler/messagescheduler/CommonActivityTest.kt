/*
 * Drives CommonActivity's shared helpers and its menu through activities built by Robolectric:
 * parameter validation, email presets, date and time helpers, the email settings dialog, the
 * pickers, contact suggestions on the create forms, and the toolbar menu. Dialog tests take the
 * latest AlertDialog, click its positive button and idle the main looper before asserting. The
 * database and session state come from AppTest, which resets them around each test.
 */
package norretix.com.messagescheduler.messagescheduler

import android.Manifest
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationCompat
import norretix.com.messagescheduler.messagescheduler.activities.CommonActivity
import norretix.com.messagescheduler.messagescheduler.activities.CreateScheduleActivity
import norretix.com.messagescheduler.messagescheduler.activities.CreateTwitterActivity
import norretix.com.messagescheduler.messagescheduler.activities.CreateWhatsAppActivity
import norretix.com.messagescheduler.messagescheduler.activities.MainActivity
import norretix.com.messagescheduler.messagescheduler.activities.SmsActivity
import norretix.com.messagescheduler.messagescheduler.db.EmailProps
import norretix.com.messagescheduler.messagescheduler.db.EmailSession
import norretix.com.messagescheduler.messagescheduler.db.MessageType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone

class CommonActivityTest : AppTest() {
    /**
     * Lazy, so only the tests that use screen build it; setup runs the activity through create,
     * start and resume.
     */
    private val screen: CommonActivity by lazy { Robolectric.buildActivity(CommonActivity::class.java).setup().get() }

    private fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

    private fun confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs the work the click posted, so the assertions see its
        // effects.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun validateParamsKeepsTheLastError() {
        assertEquals("Message Can't be empty.", screen.validateParams(MessageType.EMAIL, "bad", "", ""))
        assertEquals("Subject can't be empty.", screen.validateParams(MessageType.EMAIL, "bad", "", "m"))
        assertEquals("Email bad is not valid.", screen.validateParams(MessageType.EMAIL, "a@b.org,bad", "s", "m"))
        assertEquals("Email  c@d.org is not valid.", screen.validateParams(MessageType.EMAIL, "a@b.org, c@d.org", "s", "m"))
        assertNull(screen.validateParams(MessageType.EMAIL, "a@b.org,c@d.org", "s", "m"))
        assertEquals("Phone number can't be empty.", screen.validateParams(MessageType.SMS, "", null, "m"))

        // In the three-argument form, an empty message wins over a null number, and a null number
        // on its own gives the phone error.
        assertEquals("Message Can't be empty.", screen.validateParams("", null, ""))
        assertEquals("Phone number can't be empty.", screen.validateParams(null, null, "m"))
        assertNull(screen.validateParams("555", null, "m"))

        // The two-argument form checks only the message.
        assertEquals("Message Can't be empty.", screen.validateParams(null, ""))
        assertNull(screen.validateParams(null, "m"))
    }

    @Test
    fun emailPresetsFallBackToGmail() {
        // An unknown provider such as "other" falls back to the gmail preset.
        val hosts = listOf("gmail", "yahoo", "hotmail", "other").map {
            val props = screen.getEmailPropsByProvider(it, "me@x.org", "me", "pw")
            props.smtpHost + ":" + props.smtpPort
        }
        // Port 465 in these presets makes EmailSession enable SSL; 587 does not.
        assertEquals(listOf("smtp.gmail.com:465", "smtp.mail.yahoo.com:465", "smtp.live.com:587", "smtp.gmail.com:465"), hosts)
    }

    @Test
    fun dateAndTimeHelpers() {
        // Months count from zero, so 2 is March; the result keeps the first date's day and takes
        // the second's hour, minute and second.
        val merged = screen.mergeDateTime(GregorianCalendar(2024, 2, 5, 23, 59).time,
                GregorianCalendar(1970, 0, 1, 14, 30, 15).time)
        assertEquals(GregorianCalendar(2024, 2, 5, 14, 30, 15).time, merged)

        // The default zone is set to UTC so the formatted time does not depend on the machine, and
        // it is restored in finally for later tests.
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        try {
            assertEquals("05/03 14:30", screen.converToTime("1709649000000"))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun settingsDialogKeepsOneRowAndRebuildsTheSession() {
        screen.updatEmailProps(screen)
        val view = shadowOf(dialog()).view
        view.findViewById<EditText>(R.id.email_et_email).setText("me@live.com")
        view.findViewById<EditText>(R.id.email_et_pwd).setText("secret")
        view.findViewById<EditText>(R.id.email_et_pwd_re).setText("other")
        // A mismatched repeat password shows a toast, keeps the dialog open and stores nothing.
        confirm()
        assertEquals("Password do not match", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog().isShowing)
        assertNull(db.emailDao().selectEmailProps())

        view.findViewById<EditText>(R.id.email_et_pwd_re).setText("secret")
        view.findViewById<RadioButton>(R.id.type_rg_email_hotmail).performClick()
        confirm()
        assertFalse(dialog().isShowing)
        // Saving with the hotmail option stores its host and port, copies the email into the user
        // name, and rebuilds the session that getEmailSession now returns.
        assertEquals(EmailProps("true", "true", "smtp.live.com", "587", "me@live.com", "me@live.com", "secret"),
                db.emailDao().selectEmailProps())
        assertEquals("smtp.live.com", EmailSession.getEmailSession(app)!!.getProperty("mail.smtp.host"))

        screen.updatEmailProps(screen)
        // The reopened dialog is filled from the stored row.
        val again = shadowOf(dialog()).view
        assertEquals("me@live.com", again.findViewById<EditText>(R.id.email_et_username).text.toString())
        again.findViewById<EditText>(R.id.email_et_username).setText("me")
        again.findViewById<EditText>(R.id.email_et_pwd).setText("pw")
        again.findViewById<EditText>(R.id.email_et_pwd_re).setText("pw")
        // No provider is clicked on this dialog, and the stored host becomes gmail's.
        confirm()
        val stored = db.emailDao().selectEmailProps()!!
        assertEquals("me" to "smtp.gmail.com", stored.userName to stored.smtpHost)
        // One delete leaves nothing, which shows the two saves kept a single row.
        db.emailDao().deleteEmailProps(stored)
        assertNull(db.emailDao().selectEmailProps())
    }

    @Test
    fun pickersWriteTheirLabelsInConstantsFormats() {
        val label = TextView(screen)
        screen.selectDate(label, screen)
        // Confirming the date picker without changes writes today's date.
        confirm()
        assertEquals(Constants.dateFormat.format(Date()), label.text.toString())

        screen.selectTime(label, screen)
        val picker = shadowOf(dialog()).view.findViewById<TimePicker>(R.id.time_picker)
        picker.hour = 9
        picker.minute = 5
        confirm()
        // The time label uses a 12-hour clock with zero padding, so 9:05 becomes "09:05 AM".
        assertEquals("09:05 AM", label.text.toString())
    }

    @Test
    fun contactSuggestionsFillTheNumber() {
        val store = contacts()
        // Ann's two numbers give two suggestions, and Bob, who has no number, gives none.
        store.add("Ann", "555-1234", "555 9999")
        store.add("Bob")
        val form = Robolectric.buildActivity(CreateScheduleActivity::class.java).setup().get()
        val field = form.findViewById<AutoCompleteTextView>(R.id.sms_et_sentto)
        val adapter = field.adapter
        // Each label is the name, two spaces and the number; the dash is dropped but the inner
        // space is kept.
        assertEquals(listOf("Ann  5551234", "Ann  555 9999"), (0 until adapter.count).map { adapter.getItem(it) })
        // contactMap maps a label back to the number as stored.
        assertEquals("555-1234", form.contactMap["Ann  5551234"])

        // The dropdown is not shown here, so the click goes straight to the listener with a list
        // that holds the same adapter.
        val suggestions = ListView(form).apply { this.adapter = adapter }
        field.onItemClickListener.onItemClick(suggestions, View(form), 0, 0)
        // Picking a suggestion writes the stored number, dash included.
        assertEquals("555-1234", field.text.toString())
    }

    @Test
    fun whatsAppSuggestionsListWhatsAppContactsOnly() {
        val store = contacts()
        // Only contacts whose account type is com.whatsapp are listed, and only by name.
        store.add("Ann", "555", accountType = "com.whatsapp")
        store.add("Bob", "666")
        val form = Robolectric.buildActivity(CreateWhatsAppActivity::class.java).setup().get()
        val adapter = form.findViewById<AutoCompleteTextView>(R.id.sms_et_sentto).adapter
        assertEquals(listOf("Ann"), (0 until adapter.count).map { adapter.getItem(it) })
    }

    @Test
    fun suggestionsAskForTheContactsPermission() {
        val form = Robolectric.buildActivity(CreateScheduleActivity::class.java).setup().get()
        // Without READ_CONTACTS the field gets no adapter and the form requests the permission.
        assertNull(form.findViewById<AutoCompleteTextView>(R.id.sms_et_sentto).adapter)
        val request = shadowOf(form).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_CONTACTS), request.requestedPermissions.toList())
        // Denying the permission shows a toast.
        form.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Until you grant the permission, we canot display the names", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun menuItems() {
        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Posted before the form opens; the assertion below finds it gone after setup.
        notifications.notify(1, NotificationCompat.Builder(app, Constants.CHANNEL_ID).setSmallIcon(R.drawable.sms).build())
        val form = Robolectric.buildActivity(CreateTwitterActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val toolbar = form.findViewById<Toolbar>(R.id.my_toolbar)
        assertEquals(listOf("Home", "Manage SMS", "Email settings", "Reset default SMS handler"),
                (0 until toolbar.menu.size()).map { toolbar.menu.getItem(it).title.toString() })
        assertEquals(0, shadowOf(notifications).allNotifications.size)

        val menu = shadowOf(form)
        menu.clickMenuItem(R.id.action_home)
        val home = nextStarted()!!
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        // The dashboard flag is passed as the string "true", not as a boolean.
        assertEquals("true", home.getStringExtra(Constants.INTENT_SHOW_DASHBOARD))

        menu.clickMenuItem(R.id.action_sms_manage_handler)
        assertEquals(SmsActivity::class.java.name, nextStarted()!!.component!!.className)

        menu.clickMenuItem(R.id.action_email_schedule_props)
        // The email settings item opens the same dialog that updatEmailProps shows.
        assertEquals("Update Email Information", shadowOf(dialog()).title)
    }
}
