/*
 * Shows an existing scheduled email for editing and saves the changes back to the database. The
 * message and schedule ids come from intent extras and are used to load both rows. The rows
 * prefill the shared create-email form: the stored next send time is split into date and time
 * text, and the stored frequency selects a radio button. The frequencyType field is seeded from
 * the stored frequency, changed by radio clicks and read on submit. Submitting rewrites both rows
 * under their original ids and returns to MainActivity; cancelling returns without writing.
 */
package norretix.com.messagescheduler.messagescheduler.activities

import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import java.util.Calendar

import norretix.com.messagescheduler.messagescheduler.Constants.INTENT_MESSAGE_ID
import norretix.com.messagescheduler.messagescheduler.Constants.INTENT_MESSAGE_SCHEDULE_ID
import norretix.com.messagescheduler.messagescheduler.Constants.dateFormat
import norretix.com.messagescheduler.messagescheduler.Constants.timeFormat
import norretix.com.messagescheduler.messagescheduler.R
import norretix.com.messagescheduler.messagescheduler.db.AppDatabase
import norretix.com.messagescheduler.messagescheduler.db.Message
import norretix.com.messagescheduler.messagescheduler.db.MessageSchedule
import norretix.com.messagescheduler.messagescheduler.db.MessageType
import norretix.com.messagescheduler.messagescheduler.db.ScheduleFrequency
import norretix.com.messagescheduler.messagescheduler.service.MessageStatus

class UpdateEmailActivity : CommonActivity() {
    /**
     * Starts as ONCE and stays so unless the stored frequency or a radio click replaces it; the
     * schedule button saves its string form as the new frequency.
     */
    var frequencyType = ScheduleFrequency.ONCE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_email)
        val toolbar = findViewById<Toolbar>(R.id.my_toolbar)
        setSupportActionBar(toolbar)
        // Both ids fall back to 0 when the extra is missing.
        val msgId = intent.getLongExtra(INTENT_MESSAGE_ID, 0)
        val schId = intent.getLongExtra(INTENT_MESSAGE_SCHEDULE_ID, 0)
        val db = AppDatabase.getDatabase(this)
        // The !! throws NullPointerException if no message row matches msgId, so the screen needs
        // an existing message.
        val message = db.messageDao().selectMessagesById(msgId)!!
        val messageSchedule = db.messageSchedulerDao().selectMessageById(schId)
        val sentToET = findViewById<EditText>(R.id.email_et_sentto)
        val ccET = findViewById<EditText>(R.id.email_et_cc)
        val subjectET = findViewById<EditText>(R.id.email_et_sub)
        val messageET = findViewById<EditText>(R.id.email_et_msg)
        val scheduleBtn = findViewById<Button>(R.id.email_btn_schedule)
        val btnCancel = findViewById<Button>(R.id.email_btn_cancel)
        sentToET.setText(messageSchedule.sentTo)
        ccET.setText(messageSchedule.cc)
        subjectET.setText(message.messgeSubject)
        messageET.setText(message.message)

        // The layout is the create-email one, so only the button label marks this as an update.
        scheduleBtn.setText("Update Schedule")
        // The stored next send time is formatted with the shared date and time formats; on submit
        // the same formats parse the text back, so the displayed text must stay parseable by them.
        val nexttime = messageSchedule.nextSchDateTime
        val schCal = Calendar.getInstance()
        schCal.setTime(nexttime)
        val dateStr = dateFormat.format(schCal.getTime())
        val timeStr = timeFormat.format(schCal.getTime())

        val startDate = findViewById<TextView>(R.id.email_tv_dt)
        val startDateImg = findViewById<ImageView>(R.id.email_tv_dt_img)
        startDate.setText(dateStr)
        val scheduleTime = findViewById<TextView>(R.id.email_tv_time)
        val scheduleTimeImg = findViewById<ImageView>(R.id.email_tv_time_img)
        scheduleTime.setText(timeStr)
        // The text field and its icon open the same picker, which writes into the same TextView
        // read on submit.
        startDate.setOnClickListener {
            selectDate(startDate, this@UpdateEmailActivity)
        }
        startDateImg.setOnClickListener {
            selectDate(startDate, this@UpdateEmailActivity)
        }
        scheduleTime.setOnClickListener {
            selectTime(scheduleTime, this@UpdateEmailActivity)
        }
        scheduleTimeImg.setOnClickListener {
            selectTime(scheduleTime, this@UpdateEmailActivity)
        }

        // The group is looked up as nullable, so the initial check calls below are skipped if it
        // is absent.
        val rgtype = findViewById<RadioGroup?>(R.id.type_rg_frequency)
        val rbtnOnce = findViewById<RadioButton>(R.id.type_rb_frequency_once)
        val rbtnDaily = findViewById<RadioButton>(R.id.type_rb_frequency_daily)
        val rbtnWeekly = findViewById<RadioButton>(R.id.type_rb_frequency_weekly)
        val rbtnMonthly = findViewById<RadioButton>(R.id.type_rb_frequency_monthly)

        // Frequency is stored as the enum's string; a value matching none of DAILY, WEEKLY or
        // MONTHLY, ONCE included, leaves frequencyType at ONCE and checks the once button.
        val freq = messageSchedule.frequency
        if (freq == ScheduleFrequency.DAILY.toString()) {
            frequencyType = ScheduleFrequency.DAILY
            rgtype?.check(R.id.type_rb_frequency_daily)
        } else if (freq == ScheduleFrequency.WEEKLY.toString()) {
            frequencyType = ScheduleFrequency.WEEKLY
            rgtype?.check(R.id.type_rb_frequency_weekly)
        } else if (freq == ScheduleFrequency.MONTHLY.toString()) {
            frequencyType = ScheduleFrequency.MONTHLY
            rgtype?.check(R.id.type_rb_frequency_monthly)
        } else {
            rgtype?.check(R.id.type_rb_frequency_once)
        }

        // The listeners sit on each button rather than the group, so frequencyType changes only on
        // a user click, not on the programmatic check above.
        rbtnOnce.setOnClickListener { frequencyType = ScheduleFrequency.ONCE }
        rbtnDaily.setOnClickListener { frequencyType = ScheduleFrequency.DAILY }
        rbtnWeekly.setOnClickListener { frequencyType = ScheduleFrequency.WEEKLY }
        rbtnMonthly.setOnClickListener { frequencyType = ScheduleFrequency.MONTHLY }

        scheduleBtn.setOnClickListener {
            // Without saved email properties nothing is written; the props screen is opened and
            // the user must press the button again afterwards.
            val emailProps = db.emailDao().selectEmailProps()
            if (emailProps == null) {
                updatEmailProps(this@UpdateEmailActivity)
            } else {
                val validationError = validateParams(MessageType.EMAIL, sentToET.text.toString(), subjectET.text.toString(), messageET.text.toString())
                // A null or empty message from validateParams means the input passed.
                if (validationError == null || validationError.length == 0) {
                    val msgStr = messageET.text.toString()
                    val sentTo = sentToET.text.toString()
                    val ccStr = ccET.text.toString()
                    val sub = subjectET.text.toString()
                    val messageDao = db.messageDao()
                    //update message
                    val m = Message(msgStr, MessageType.EMAIL.toString(), sub)
                    m.mId = msgId
                    messageDao.updateMessage(m)

                    //update message schedule
                    val selectedDate = dateFormat.parse(startDate.text.toString())
                    val selectedTime = timeFormat.parse(scheduleTime.text.toString())
                    val nextDateTime = mergeDateTime(selectedDate, selectedTime)
                    // The merged date-time fills both date-time arguments, and the status is reset
                    // to NOT_SENT, so an edited schedule is treated as unsent.
                    val messageSch = MessageSchedule(msgId, sentTo, ccStr, null, null,
                            nextDateTime, nextDateTime, frequencyType.toString(), MessageStatus.NOT_SENT.toString())
                    // Setting sId to the loaded schedule id targets the existing schedule row.
                    messageSch.sId = schId
                    db.messageSchedulerDao().updateMessageSchedule(messageSch)
                    val intent = Intent(this@UpdateEmailActivity, MainActivity::class.java)
                    // The activity is finished before MainActivity starts, so it leaves the back
                    // stack, with the animation overrides around the switch.
                    finish()
                    overridePendingTransition(R.anim.hold, R.anim.fade_out)
                    startActivity(intent)
                    overridePendingTransition(R.anim.hold, R.anim.fade_in)
                } else {
                    Toast.makeText(this@UpdateEmailActivity, validationError, Toast.LENGTH_SHORT).show()
                }
            }
        }
        // Cancel uses the same return path as a save but writes nothing.
        btnCancel.setOnClickListener {
            val intent = Intent(this@UpdateEmailActivity, MainActivity::class.java)
            finish()
            overridePendingTransition(R.anim.hold, R.anim.fade_out)
            startActivity(intent)
            overridePendingTransition(R.anim.hold, R.anim.fade_in)
        }
    }

    /**
     * This overload only passes its arguments to the superclass; all screen setup happens in the
     * single-argument onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
    }
}
