/*
 * Builds a screen for scheduling an email. It reads recipient, cc, subject and body, and the user
 * picks a date, time and repeat frequency. On schedule it stores a Message row and a linked
 * MessageSchedule row. If no email properties are stored yet, the button only calls
 * updatEmailProps. Both schedule and cancel finish this screen and open MainActivity with fade
 * transitions.
 */
package norretix.com.messagescheduler.messagescheduler.activities

import android.content.Context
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

import norretix.com.messagescheduler.messagescheduler.Constants.dateFormat
import norretix.com.messagescheduler.messagescheduler.Constants.timeFormat
import norretix.com.messagescheduler.messagescheduler.R
import norretix.com.messagescheduler.messagescheduler.db.AppDatabase
import norretix.com.messagescheduler.messagescheduler.db.Message
import norretix.com.messagescheduler.messagescheduler.db.MessageSchedule
import norretix.com.messagescheduler.messagescheduler.db.MessageType
import norretix.com.messagescheduler.messagescheduler.db.ScheduleFrequency
import norretix.com.messagescheduler.messagescheduler.service.MessageStatus

class CreateEmailActivity : CommonActivity() {

    /**
     * Only the radio button listeners change this value. It starts at ONCE to match the button
     * checked below, and its string form is saved in the schedule.
     */
    var frequencyType: ScheduleFrequency = ScheduleFrequency.ONCE
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_email)
        setSupportActionBar(findViewById<Toolbar>(R.id.my_toolbar))
        val context: Context = this
        val database = AppDatabase.getDatabase(context)
        val sentTo = findViewById<EditText>(R.id.email_et_sentto)
        val cc = findViewById<EditText>(R.id.email_et_cc)
        val subject = findViewById<EditText>(R.id.email_et_sub)
        val msg = findViewById<EditText>(R.id.email_et_msg)
        val schedule = findViewById<Button>(R.id.email_btn_schedule)
        val cancel = findViewById<Button>(R.id.email_btn_cancel)
        // One Calendar snapshot feeds both labels, so the default date and time come from the same
        // instant and are later parsed back with the same formats.
        val c = Calendar.getInstance()
        val curdate = dateFormat.format(c.time)
        val curTime = timeFormat.format(c.time)
        val tvDt = findViewById<TextView>(R.id.email_tv_dt)
        val tvDtImg = findViewById<ImageView>(R.id.email_tv_dt_img)
        tvDt.text = curdate
        val tvTime = findViewById<TextView>(R.id.email_tv_time)
        val tvTimeImg = findViewById<ImageView>(R.id.email_tv_time_img)
        tvTime.text = curTime

        tvDt.setOnClickListener {
            selectDate(tvDt, context)
        }
        tvDtImg.setOnClickListener {
            selectDate(tvDt, context)
        }
        tvTime.setOnClickListener {
            selectTime(tvTime, context)
        }
        tvTimeImg.setOnClickListener {
            selectTime(tvTime, context)
        }
        val rgFrequency = findViewById<RadioGroup>(R.id.type_rg_frequency)
        val rbOnce = findViewById<RadioButton>(R.id.type_rb_frequency_once)
        val rbDaily = findViewById<RadioButton>(R.id.type_rb_frequency_daily)
        val rbWeekly = findViewById<RadioButton>(R.id.type_rb_frequency_weekly)
        val rbMonthly = findViewById<RadioButton>(R.id.type_rb_frequency_monthly)

        // Checking ONCE here keeps the radio group in step with frequencyType's initial value
        // until the user clicks another button.
        rgFrequency?.check(R.id.type_rb_frequency_once)
        rbOnce.setOnClickListener {
            frequencyType = ScheduleFrequency.ONCE
        }
        rbDaily.setOnClickListener {
            frequencyType = ScheduleFrequency.DAILY
        }
        rbWeekly.setOnClickListener {
            frequencyType = ScheduleFrequency.WEEKLY
        }
        rbMonthly.setOnClickListener {
            frequencyType = ScheduleFrequency.MONTHLY
        }

        schedule.setOnClickListener {
            // A null result means no email properties exist yet, so this click goes to
            // updatEmailProps and nothing is saved until schedule is pressed again.
            if (database.emailDao().selectEmailProps() == null) {
                updatEmailProps(context)
            } else {
                val validationMessage = validateParams(MessageType.EMAIL, sentTo.text.toString(), subject.text.toString(), msg.text.toString())
                // A null or empty validation message means the inputs passed. Any other text is
                // shown as a toast and no row is written.
                if (validationMessage.isNullOrEmpty()) {
                    // The returned id links the schedule row to this message, which stores body,
                    // type name and subject in that order.
                    var id = database.messageDao().insertMessage(
                        Message(
                            msg.text.toString(),
                            MessageType.EMAIL.toString(),
                            subject.text.toString()
                        )
                    )
                    val date = dateFormat.parse(tvDt.text.toString())
                    val time = timeFormat.parse(tvTime.text.toString())
                    // The separately parsed date and time are merged into one value, which is
                    // passed twice below for two of the schedule's time fields.
                    val dateTime = mergeDateTime(date, time)
                    // cc may be an empty string. The two nulls leave those schedule fields unset
                    // for email, and the status starts as NOT_SENT.
                    database.messageSchedulerDao().insertMessageSchedule(
                        MessageSchedule(
                            id, sentTo.text.toString(), cc.text.toString(), null, null,
                            dateTime, dateTime, frequencyType.toString(),
                            MessageStatus.NOT_SENT.toString()
                        )
                    )
                    val myIntent = Intent(this, MainActivity::class.java)
                    // finish is called before startActivity. The first override sets this screen's
                    // exit animation and the second sets MainActivity's entry.
                    finish()
                    overridePendingTransition(R.anim.hold, R.anim.fade_out)
                    startActivity(myIntent)
                    overridePendingTransition(R.anim.hold, R.anim.fade_in)
                } else {
                    Toast.makeText(this, validationMessage, Toast.LENGTH_SHORT).show()
                }
            }
        }

        // Cancel discards all input without touching the database and returns with the same
        // transitions.
        cancel.setOnClickListener {
            val myIntent = Intent(this, MainActivity::class.java)
            finish()
            overridePendingTransition(R.anim.hold, R.anim.fade_out)
            startActivity(myIntent)
            overridePendingTransition(R.anim.hold, R.anim.fade_in)
        }
    }
}
