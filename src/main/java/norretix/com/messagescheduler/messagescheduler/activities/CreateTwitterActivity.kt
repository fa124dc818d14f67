/*
 * Schedules a Twitter message: it collects text, start date and time, and repeat frequency, then
 * stores a message row and a schedule row and returns to MainActivity. It follows the SMS form
 * minus the destination field, so validateParams gets null in that slot and the schedule's
 * destination argument is null. The message is inserted first, and its returned id ties the
 * schedule row to it. Both a successful save and Cancel finish this screen before starting
 * MainActivity with fade transitions.
 */
package norretix.com.messagescheduler.messagescheduler.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import java.util.Calendar
import norretix.com.messagescheduler.messagescheduler.R
import norretix.com.messagescheduler.messagescheduler.Constants.dateFormat
import norretix.com.messagescheduler.messagescheduler.Constants.timeFormat
import norretix.com.messagescheduler.messagescheduler.db.AppDatabase
import norretix.com.messagescheduler.messagescheduler.db.Message
import norretix.com.messagescheduler.messagescheduler.db.MessageSchedule
import norretix.com.messagescheduler.messagescheduler.db.MessageType
import norretix.com.messagescheduler.messagescheduler.db.ScheduleFrequency
import norretix.com.messagescheduler.messagescheduler.service.MessageStatus

class CreateTwitterActivity : CommonActivity() {
    /**
     * Frequency saved with the schedule; it defaults to ONCE, matching the radio button checked
     * below, and is changed only by the radio click listeners.
     */
    var frequencyType: ScheduleFrequency = ScheduleFrequency.ONCE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_twitter)
        val toolbar: Toolbar = findViewById(R.id.my_toolbar)
        setSupportActionBar(toolbar)

        // Database handle used by the Schedule listener for the message and schedule inserts.
        val db = AppDatabase.getDatabase(this);

        val msgEt: EditText = findViewById(R.id.cs_et_msg)
        val scheduleButton: Button = findViewById(R.id.cs_btn_schedule)
        val cancelButton: Button = findViewById(R.id.cs_btn_cancel)
        // Date and time are prefilled from one Calendar instant, so an untouched form schedules
        // for the moment the screen opened.
        val c = Calendar.getInstance()
        val curDate = dateFormat.format(c.getTime())
        val curTime = timeFormat.format(c.getTime())

        val startDate: TextView = findViewById(R.id.cs_tv_dt)
        val startDateImage: ImageView = findViewById(R.id.cs_tv_dt_img)
        startDate.setText(curDate)

        val startTime: TextView = findViewById(R.id.cs_tv_time)
        val startTimeImage: ImageView = findViewById(R.id.sms_tv_time_img)
        startTime.setText(curTime)

        // Text and icon share one handler, each passing startDate to selectDate; the time pair
        // below does the same with selectTime.
        startDate.setOnClickListener {
            selectDate(startDate, this)
        }

        startDateImage.setOnClickListener {
            selectDate(startDate, this)
        }

        startTime.setOnClickListener {
            selectTime(startTime, this)
        }

        startTimeImage.setOnClickListener {
            selectTime(startTime, this)
        }

        val rg_freq = findViewById<RadioGroup>(R.id.type_rg_frequency)

        val rb_freq_once = findViewById<RadioButton>(R.id.type_rb_frequency_once)
        val rb_freq_daily = findViewById<RadioButton>(R.id.type_rb_frequency_daily)
        val rb_freq_weekly = findViewById<RadioButton>(R.id.type_rb_frequency_weekly)
        val rb_freq_monthly = findViewById<RadioButton>(R.id.type_rb_frequency_monthly)

        // Keeps the checked button in step with the ONCE default; the ?. call skips this if the
        // group is missing.
        rg_freq?.check(R.id.type_rb_frequency_once)

        // Each click overwrites frequencyType, and that value is what the save reads.
        rb_freq_once.setOnClickListener {
            frequencyType = ScheduleFrequency.ONCE
        }
        rb_freq_daily.setOnClickListener {
            frequencyType = ScheduleFrequency.DAILY
        }
        rb_freq_weekly.setOnClickListener {
            frequencyType = ScheduleFrequency.WEEKLY
        }
        rb_freq_monthly.setOnClickListener {
            frequencyType = ScheduleFrequency.MONTHLY
        }

        scheduleButton.setOnClickListener {
            // With no destination, null is passed first; a non-null, non-empty result blocks
            // saving and is shown as a toast.
            val errorMsg = validateParams(null, msgEt.text.toString())
            if (errorMsg != null && !errorMsg.isEmpty()) {
                Toast.makeText(
                    this,
                    errorMsg,
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                // Tagged as TWITTER; the returned row id links the schedule below to this message.
                val messageID =
                    db.messageDao().insertMessage(
                        Message(
                            msgEt.text.toString(),
                            MessageType.TWITTER.toString(),
                            null
                        )
                    );
                // The displayed texts are parsed back and merged, so the stored trigger is exactly
                // what the form shows.
                val date = dateFormat.parse(startDate.text.toString())
                val time = timeFormat.parse(startTime.text.toString())
                val triggerTime = mergeDateTime(date, time)
                // The destination and the next three arguments are null; triggerTime fills two
                // fields, and the status starts as NOT_SENT.
                db.messageSchedulerDao().insertMessageSchedule(
                    MessageSchedule(
                        messageID,
                        null,
                        null,
                        null,
                        null,
                        triggerTime,
                        triggerTime,
                        frequencyType.toString(),
                        MessageStatus.NOT_SENT.toString()
                    )
                )
                // finish() precedes startActivity so this form is not left under MainActivity,
                // with a fade set for each step.
                val intent = Intent(this, MainActivity::class.java)
                // if you want to finish current activity. Say destroy form stack.
                finish()
                overridePendingTransition(R.anim.hold, R.anim.fade_out);
                startActivity(intent)
                overridePendingTransition(R.anim.hold, R.anim.fade_in);
            }
        }

        // Cancel stores nothing and returns to MainActivity exactly as a save does.
        cancelButton.setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            // if you want to finish current activity. Say destroy form stack.
            finish()

            overridePendingTransition(R.anim.hold, R.anim.fade_out);
            startActivity(intent)
            overridePendingTransition(R.anim.hold, R.anim.fade_in);
        }
    }
}
