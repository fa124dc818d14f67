/*
 * Drives each create and update screen the way a user would: open() builds the activity, type()
 * fills its fields, and save() sets the date, the time and the monthly frequency, then presses the
 * button. Results are read back through the database from the AppTest base class. assertSaved
 * checks the single stored message and schedule row, and that the form moved on to MainActivity.
 * assertRefused checks the latest toast and that the table is still empty. Update tests first
 * store a row with schedule() and then open the screen with that row's id.
 */
package norretix.com.messagescheduler.messagescheduler

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import norretix.com.messagescheduler.messagescheduler.activities.CreateEmailActivity
import norretix.com.messagescheduler.messagescheduler.activities.CreateScheduleActivity
import norretix.com.messagescheduler.messagescheduler.activities.CreateTwitterActivity
import norretix.com.messagescheduler.messagescheduler.activities.CreateWhatsAppActivity
import norretix.com.messagescheduler.messagescheduler.activities.MainActivity
import norretix.com.messagescheduler.messagescheduler.activities.UpdateEmailActivity
import norretix.com.messagescheduler.messagescheduler.activities.UpdateSMSActivity
import norretix.com.messagescheduler.messagescheduler.activities.UpdateTwitterActivity
import norretix.com.messagescheduler.messagescheduler.activities.UpdateWhatsAppActivity
import norretix.com.messagescheduler.messagescheduler.db.EmailProps
import norretix.com.messagescheduler.messagescheduler.db.MessageAndSchedulesJoin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.util.Date
import java.util.GregorianCalendar

/**
 * The create and update screens: each saves its message and schedule rows with the chosen
 * frequency, and a validation failure shows its toast and saves nothing.
 */
class FormsTest : AppTest() {
    /**
     * GregorianCalendar months start at zero, so this is 2 January 2030 at 10:15 local time. These
     * are the same values that save() types as "2030-01-02" and "10:15 AM", which lets assertSaved
     * compare nextSchDateTime exactly.
     */
    private val at = GregorianCalendar(2030, 0, 2, 10, 15).time

    /**
     * Update screens get the one id as both the message id and the schedule id, as the dashboard
     * rows pass them in MainActivityTest. Create screens get no extras. setup() runs the lifecycle
     * through resume, so an update screen has loaded its row before the test reads or types into
     * it.
     */
    private fun <T : Activity> open(screen: Class<T>, sId: Long? = null): T {
        val intent = Intent()
        if (sId != null) {
            intent.putExtra(Constants.INTENT_MESSAGE_ID, sId).putExtra(Constants.INTENT_MESSAGE_SCHEDULE_ID, sId)
        }
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /**
     * EditText extends TextView, so the same helper fills both editable fields and the date and
     * time labels. The labels are set directly instead of through their pickers.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

    /** Sets date, time and frequency as the pickers and radio buttons would, and presses the button. */
    private fun Activity.save(button: Int, date: Int = R.id.cs_tv_dt, time: Int = R.id.cs_tv_time) {
        // The date and time are retyped on every call, so calling save() again after a refused
        // attempt still submits a full form. Email screens pass their own label ids in place of
        // these defaults.
        type(date, "2030-01-02")
        type(time, "10:15 AM")
        // Monthly is always chosen, which is why assertSaved expects "MONTHLY". On update screens
        // this replaces the stored frequency, such as WEEKLY or DAILY.
        findViewById<RadioButton>(R.id.type_rb_frequency_monthly).performClick()
        findViewById<Button>(button).performClick()
    }

    /**
     * single() throws unless exactly one row exists, so it also proves that an update did not add
     * a second schedule.
     */
    private fun saved(): MessageAndSchedulesJoin = db.messageDao().selectMessageAndSchedules().single()

    /**
     * Whole lists are compared so that one failed assertion shows every mismatched field. Subject
     * and cc default to null for the non-email types.
     */
    private fun assertSaved(type: String, text: String, sentTo: String?, subject: String? = null, cc: String? = null) {
        val row = saved()
        assertEquals(listOf(type, text, subject), listOf(row.message.messageType, row.message.message, row.message.messgeSubject))
        assertEquals(listOf(sentTo, cc, "MONTHLY", "NOT_SENT"),
                listOf(row.messageSchedule.sentTo, row.messageSchedule.cc, row.messageSchedule.frequency, row.messageSchedule.status))
        assertEquals(at, row.messageSchedule.nextSchDateTime)
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    /**
     * This is only meaningful on create screens, where the table starts empty. The update tests
     * check just the toast, because their row already exists.
     */
    private fun assertRefused(toast: String) {
        assertEquals(toast, ShadowToast.getTextOfLatestToast())
        assertTrue(db.messageDao().selectMessageAndSchedules().isEmpty())
    }

    /**
     * emailForm calls this only after it has checked how the screen behaves with no email settings
     * stored.
     */
    private fun storeEmailSettings() {
        db.emailDao().insertEmailProps(EmailProps("true", "true", "smtp.x.org", "587", "me", "me@x.org", "pw"))
    }

    @Test
    fun smsForm() {
        val form = open(CreateScheduleActivity::class.java)
        form.type(R.id.cs_et_msg, "text")
        form.save(R.id.cs_btn_schedule)
        // The message is filled but the number is not, so only the phone check can refuse this
        // attempt.
        assertRefused("Phone number can't be empty.")
        form.type(R.id.sms_et_sentto, "555")
        form.save(R.id.cs_btn_schedule)
        assertSaved("SMS", "text", "555")
    }

    @Test
    fun smsUpdate() {
        // The row is stored as WEEKLY and SENT. After saving, assertSaved expects MONTHLY and
        // NOT_SENT, so the update must overwrite both.
        val sId = schedule("SMS", "old", "555", Date(), frequency = "WEEKLY", status = "SENT")
        val form = open(UpdateSMSActivity::class.java, sId)
        assertEquals("old", form.findViewById<EditText>(R.id.cs_et_msg).text.toString())
        assertEquals("Update Schedule", form.findViewById<Button>(R.id.cs_btn_schedule).text.toString())
        assertTrue(form.findViewById<RadioButton>(R.id.type_rb_frequency_weekly).isChecked)
        form.type(R.id.cs_et_msg, "new")
        form.type(R.id.sms_et_sentto, "556")
        form.save(R.id.cs_btn_schedule)
        assertSaved("SMS", "new", "556")
        // The same sId after saving shows that the existing schedule was updated and not replaced
        // by a new insert.
        assertEquals(sId, saved().messageSchedule.sId)
    }

    @Test
    fun emailForm() {
        val form = open(CreateEmailActivity::class.java)
        form.type(R.id.email_et_sentto, "bad")
        form.type(R.id.email_et_sub, "subject")
        form.type(R.id.email_et_msg, "body")
        form.save(R.id.email_btn_schedule, R.id.email_tv_dt, R.id.email_tv_time)
        // With no email settings stored, the screen opens a dialog with this title and saves
        // nothing. No toast is checked here.
        assertEquals("Update Email Information", org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        assertTrue(db.messageDao().selectMessageAndSchedules().isEmpty())

        storeEmailSettings()
        form.save(R.id.email_btn_schedule, R.id.email_tv_dt, R.id.email_tv_time)
        // Once settings exist, the recipient address is validated, and "bad" is refused.
        assertRefused("Email bad is not valid.")
        form.type(R.id.email_et_sentto, "to@x.org")
        form.type(R.id.email_et_cc, "cc@x.org")
        form.save(R.id.email_btn_schedule, R.id.email_tv_dt, R.id.email_tv_time)
        assertSaved("EMAIL", "body", "to@x.org", "subject", "cc@x.org")
    }

    @Test
    fun emailUpdate() {
        storeEmailSettings()
        val sId = schedule("EMAIL", "old", "to@x.org", Date(), subject = "old subject", cc = "cc@x.org")
        val form = open(UpdateEmailActivity::class.java, sId)
        assertEquals("old subject", form.findViewById<EditText>(R.id.email_et_sub).text.toString())
        // Clearing the subject must be refused. Only the toast is checked, because the seeded row
        // already exists.
        form.type(R.id.email_et_sub, "")
        form.save(R.id.email_btn_schedule, R.id.email_tv_dt, R.id.email_tv_time)
        assertEquals("Subject can't be empty.", ShadowToast.getTextOfLatestToast())
        form.type(R.id.email_et_sub, "new subject")
        form.type(R.id.email_et_msg, "new")
        form.save(R.id.email_btn_schedule, R.id.email_tv_dt, R.id.email_tv_time)
        assertSaved("EMAIL", "new", "to@x.org", "new subject", "cc@x.org")
    }

    @Test
    fun twitterForm() {
        val form = open(CreateTwitterActivity::class.java)
        form.save(R.id.cs_btn_schedule)
        assertRefused("Message Can't be empty.")
        form.type(R.id.cs_et_msg, "tweet")
        form.save(R.id.cs_btn_schedule)
        // Tweets have no recipient, so sentTo is stored as null.
        assertSaved("TWITTER", "tweet", null)
    }

    @Test
    fun twitterUpdate() {
        val sId = schedule("TWITTER", "old", null, Date(), frequency = "DAILY")
        val form = open(UpdateTwitterActivity::class.java, sId)
        assertEquals("old", form.findViewById<EditText>(R.id.cs_et_msg).text.toString())
        form.type(R.id.cs_et_msg, "new")
        form.save(R.id.cs_btn_schedule)
        assertSaved("TWITTER", "new", null)
    }

    @Test
    fun whatsAppForm() {
        val form = open(CreateWhatsAppActivity::class.java)
        // A number alone is not enough; the empty message is refused first.
        form.type(R.id.sms_et_sentto, "4477")
        form.save(R.id.cs_btn_schedule)
        assertRefused("Message Can't be empty.")
        form.type(R.id.cs_et_msg, "hi")
        form.save(R.id.cs_btn_schedule)
        assertSaved("WHATSAPP", "hi", "4477")
    }

    @Test
    fun whatsAppUpdate() {
        val sId = schedule("WHATSAPP", "old", "4477", Date())
        val form = open(UpdateWhatsAppActivity::class.java, sId)
        // The stored recipient is loaded into the number field when the update screen opens.
        assertEquals("4477", form.findViewById<TextView>(R.id.sms_et_sentto).text.toString())
        form.type(R.id.cs_et_msg, "new")
        form.type(R.id.sms_et_sentto, "4488")
        form.save(R.id.cs_btn_schedule)
        assertSaved("WHATSAPP", "new", "4488")
    }
}
