/*
 * Lets the user write a WhatsApp message, pick a recipient from suggestions, choose a date, a time
 * and a repeat frequency, and save it as a pending schedule. The date and time labels both show
 * the chosen moment and are its only store: they start at the current time, the pickers rewrite
 * them, and the schedule button parses them back. Saving writes a Message row first, then a
 * MessageSchedule that points to it by the returned id, and then returns to MainActivity.
 */
package norretix.com.messagescheduler.messagescheduler.activities

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import java.util.Calendar

import norretix.com.messagescheduler.messagescheduler.Constants
import norretix.com.messagescheduler.messagescheduler.R
import norretix.com.messagescheduler.messagescheduler.db.AppDatabase
import norretix.com.messagescheduler.messagescheduler.db.Message
import norretix.com.messagescheduler.messagescheduler.db.MessageSchedule
import norretix.com.messagescheduler.messagescheduler.db.MessageType
import norretix.com.messagescheduler.messagescheduler.db.ScheduleFrequency
import norretix.com.messagescheduler.messagescheduler.service.MessageStatus

class CreateWhatsAppActivity : CommonActivity() {

    /**
     * Starts as ONCE to match the button checked in onCreate, so a user who never touches the
     * group still gets a one-time schedule.
     */
    var frequencyType = ScheduleFrequency.ONCE
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_whats_app)
        this.setSupportActionBar(findViewById<Toolbar>(R.id.my_toolbar))

        val appDatabase = AppDatabase.getDatabase(this)

        val sendTo: AutoCompleteTextView = findViewById(R.id.sms_et_sentto)
        val message: EditText = findViewById(R.id.cs_et_msg)
        val schedule: Button = findViewById(R.id.cs_btn_schedule)
        val cancel: Button = findViewById(R.id.cs_btn_cancel)
        // Both labels are filled from the same Calendar instant, using the formats the schedule
        // button later parses, so an untouched form schedules for the moment the screen opened.
        val calendar = Calendar.getInstance()
        val curDate = Constants.dateFormat.format(calendar.time)
        val curTime = Constants.timeFormat.format(calendar.time)
        val date_text_view = findViewById<TextView>(R.id.cs_tv_dt)
        val date_image = findViewById<ImageView>(R.id.cs_tv_dt_img)
        date_text_view.text = curDate
        val time_text_view = findViewById<TextView>(R.id.cs_tv_time)
        val time_image = findViewById<ImageView>(R.id.sms_tv_time_img)
        time_text_view.text = curTime

        // The label and its icon open the same picker, and each picker writes its result back into
        // the label rather than into a field.
        date_text_view.setOnClickListener { selectDate(date_text_view, this) }
        date_image.setOnClickListener { selectDate(date_text_view, this) }
        time_text_view.setOnClickListener { selectTime(time_text_view, this) }
        time_image.setOnClickListener { selectTime(time_text_view, this) }
        sendTo.threshold = 1
        sendTo.setAdapter(showWhatsAppContacts(this))
        // The group is looked up as nullable; if it is absent, no button is pre-checked, but
        // frequencyType still defaults to ONCE.
        val radioGroup = findViewById<RadioGroup?>(R.id.type_rg_frequency)
        val radioFrequencyOnce = findViewById<RadioButton>(R.id.type_rb_frequency_once)
        val radioFrequencyDaily = findViewById<RadioButton>(R.id.type_rb_frequency_daily)
        val radioFrequencyMonthly = findViewById<RadioButton>(R.id.type_rb_frequency_monthly)
        val radioFrequencyWeekly = findViewById<RadioButton>(R.id.type_rb_frequency_weekly)

        radioGroup?.check(R.id.type_rb_frequency_once)

        // Each listener overwrites frequencyType, so the last button clicked wins; the value is
        // read only when the schedule button is pressed.
        radioFrequencyOnce.setOnClickListener {
            frequencyType = ScheduleFrequency.ONCE
        }
        radioFrequencyDaily.setOnClickListener {
            frequencyType = ScheduleFrequency.DAILY
        }
        radioFrequencyWeekly.setOnClickListener {
            frequencyType = ScheduleFrequency.WEEKLY
        }
        radioFrequencyMonthly.setOnClickListener {
            frequencyType = ScheduleFrequency.MONTHLY
        }

        schedule.setOnClickListener {
            // A null or empty result means the input passed; any other text is shown in the toast
            // below.
            val validate =
                validateParams(sendTo.text.toString(), null, message.text.toString())
            if (validate == null || validate.isEmpty()) {
                val msg = message.text.toString()
                val cNumber = sendTo.text.toString()

                // The message row goes in first because its returned id is the link stored in the
                // schedule row.
                val insertMessageId =
                    appDatabase.messageDao().insertMessage(
                        Message(
                            msg,
                            MessageType.WHATSAPP.toString(),
                            null
                        )
                    )
                // Date and time are parsed separately from the labels and then merged, so the
                // labels must keep the exact Constants formats.
                val date = Constants.dateFormat.parse(date_text_view.text.toString())
                val time = Constants.timeFormat.parse(time_text_view.text.toString())
                val dateTime = mergeDateTime(date, time)
                // The merged moment fills two fields, and the status starts as NOT_SENT.
                val messageSchedule =
                    MessageSchedule(
                        insertMessageId,
                        cNumber,
                        null,
                        null,
                        null,
                        dateTime,
                        dateTime,
                        frequencyType.toString(),
                        MessageStatus.NOT_SENT.toString()
                    )
                appDatabase.messageSchedulerDao().insertMessageSchedule(messageSchedule)
                val intent = Intent(this, MainActivity::class.java)

                // The form is finished before MainActivity starts, so pressing back does not
                // return to it; cancel below uses the same sequence.
                this.finish()
                this.overridePendingTransition(R.anim.hold, R.anim.fade_out)
                startActivity(intent)
                overridePendingTransition(R.anim.hold, R.anim.fade_in)
            } else {
                Toast.makeText(this, validate, Toast.LENGTH_SHORT).show()
            }
        }

        cancel.setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            this.finish()
            this.overridePendingTransition(R.anim.hold, R.anim.fade_out)
            startActivity(intent)
            overridePendingTransition(R.anim.hold, R.anim.fade_in)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        // Only the contacts request is handled; an empty result array counts as a denial and shows
        // the toast.
        if (requestCode == Constants.PERMISSIONS_REQUEST_READ_CONTACTS) {
            // Reload the contacts once the permission is granted
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)

                // Rebuilding the adapter loads contact suggestions now that access is granted,
                // without reopening the screen.
                findViewById<AutoCompleteTextView>(R.id.sms_et_sentto).setAdapter(showWhatsAppContacts(this))
            else
                Toast.makeText(
                    this,
                    "Until you grant the permission, we canot display the names",
                    Toast.LENGTH_SHORT
                ).show()
        }
    }
}
