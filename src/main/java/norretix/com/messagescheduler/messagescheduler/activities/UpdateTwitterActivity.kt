/*
 * Edits an existing scheduled Twitter message. onCreate loads the message row and its schedule row
 * by the ids in the launching intent, fills the text, date, time and frequency widgets from them,
 * and wires the click listeners. The frequencyType field is the only shared state: it is seeded
 * from the stored schedule and afterwards changed only by the radio buttons' click listeners. On
 * save, the edited text and schedule overwrite the same two rows, then the screen closes and
 * MainActivity is started; cancel does the same navigation without writing anything.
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

import norretix.com.messagescheduler.messagescheduler.Constants
import norretix.com.messagescheduler.messagescheduler.R
import norretix.com.messagescheduler.messagescheduler.db.AppDatabase
import norretix.com.messagescheduler.messagescheduler.db.Message
import norretix.com.messagescheduler.messagescheduler.db.MessageSchedule
import norretix.com.messagescheduler.messagescheduler.db.MessageType
import norretix.com.messagescheduler.messagescheduler.db.ScheduleFrequency
import norretix.com.messagescheduler.messagescheduler.service.MessageStatus

class UpdateTwitterActivity : CommonActivity() {
    /**
     * Frequency written on save. It starts as ONCE, which is also what remains when the stored
     * frequency matches none of the DAILY, WEEKLY or MONTHLY branches below.
     */
    var frequencyType: ScheduleFrequency = ScheduleFrequency.ONCE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_twitter)

        val toolbar = findViewById<Toolbar>(R.id.my_toolbar)
        setSupportActionBar(toolbar)

        // Both ids fall back to 0 when the extra is absent, and the lookups below then run with id
        // 0. The `!!` on the message lookup throws if no row comes back, so the caller must pass
        // the id of an existing message.
        val messageId = intent.getLongExtra(Constants.INTENT_MESSAGE_ID, 0)
        val messageScheduleId = intent.getLongExtra(Constants.INTENT_MESSAGE_SCHEDULE_ID, 0)

        val mContext = this
        val db = AppDatabase.getDatabase(mContext)

        val message = db.messageDao().selectMessagesById(messageId)!!
        val messageSchedule = db.messageSchedulerDao().selectMessageById(messageScheduleId)

        val newMessage = findViewById<EditText>(R.id.cs_et_msg)
        val scheduleBtn = findViewById<Button>(R.id.cs_btn_schedule)
        val cancelBtn = findViewById<Button>(R.id.cs_btn_cancel)

        newMessage.setText(message.message)
        scheduleBtn.text = "Update Schedule"

        val calendar = Calendar.getInstance()
        // The stored next run time must be non-null. It is split into a date string and a time
        // string in the shared Constants formats so each can be edited by its own picker, and both
        // strings are parsed back and merged on save.
        calendar.timeInMillis = messageSchedule.nextSchDateTime!!.time

        val date = Constants.dateFormat.format(calendar.time)
        val time = Constants.timeFormat.format(calendar.time)

        val tvScheduledDate = findViewById<TextView>(R.id.cs_tv_dt)
        val ivScheduledDate = findViewById<ImageView>(R.id.cs_tv_dt_img)
        tvScheduledDate.text = date

        val tvScheduledTime = findViewById<TextView>(R.id.cs_tv_time)
        val ivScheduledTime = findViewById<ImageView>(R.id.sms_tv_time_img)
        tvScheduledTime.text = time

        // The label and its icon open the same picker, which writes its result into the label.
        // Until save, the label text is the only place the chosen date or time is kept.
        tvScheduledDate.setOnClickListener{selectDate(tvScheduledDate, mContext)}
        ivScheduledDate.setOnClickListener{selectDate(tvScheduledDate, mContext)}
        tvScheduledTime.setOnClickListener{selectTime(tvScheduledTime, mContext)}
        ivScheduledTime.setOnClickListener{selectTime(tvScheduledTime, mContext)}

        val radioGroup = findViewById<RadioGroup>(R.id.type_rg_frequency)
        val radioBtnOnce = findViewById<RadioButton>(R.id.type_rb_frequency_once)
        val radioBtnDaily = findViewById<RadioButton>(R.id.type_rb_frequency_daily)
        val radioBtnWeekly = findViewById<RadioButton>(R.id.type_rb_frequency_weekly)
        val radioBtnMonthly = findViewById<RadioButton>(R.id.type_rb_frequency_monthly)

        val frequency = messageSchedule.frequency
        // Matches the stored string against each enum's toString. RadioGroup.check does not run
        // the buttons' click listeners, so each branch sets frequencyType itself. For example, a
        // stored "MONTHLY" checks the monthly button and sets MONTHLY, while an unrecognised or
        // null value checks once and leaves the default ONCE.
        when {
            frequency == ScheduleFrequency.DAILY.toString() -> {
                frequencyType = ScheduleFrequency.DAILY
                radioGroup?.check(R.id.type_rb_frequency_daily)
            }
            frequency == ScheduleFrequency.WEEKLY.toString() -> {
                frequencyType = ScheduleFrequency.WEEKLY
                radioGroup?.check(R.id.type_rb_frequency_weekly)
            }
            frequency == ScheduleFrequency.MONTHLY.toString() -> {
                frequencyType = ScheduleFrequency.MONTHLY
                radioGroup?.check(R.id.type_rb_frequency_monthly)
            }
            else -> {
                radioGroup?.check(R.id.type_rb_frequency_once)
            }
        }
        // These click listeners, not a group change listener, keep frequencyType in step with the
        // user's choice.
        radioBtnOnce.setOnClickListener{
            frequencyType = ScheduleFrequency.ONCE
        }
        radioBtnDaily.setOnClickListener{
            frequencyType = ScheduleFrequency.DAILY
        }
        radioBtnWeekly.setOnClickListener{
            frequencyType = ScheduleFrequency.WEEKLY
        }
        radioBtnMonthly.setOnClickListener{
            frequencyType = ScheduleFrequency.MONTHLY
        }

        scheduleBtn.setOnClickListener {
            // A non-empty result from validateParams is treated as the error text to show; null or
            // empty means the input is accepted. The first argument is null because this screen
            // has no recipient field.
            val validationResult = validateParams(null, newMessage.text.toString())
            if (!validationResult.isNullOrEmpty()) {
                Toast.makeText(this, validationResult, Toast.LENGTH_SHORT).show()
            } else {
                val newMessageData = newMessage.text.toString()

                // Builds a new Message and gives it the loaded id, so the existing row's text is
                // replaced rather than a new row being added.
                db.messageDao().updateMessage(
                    Message(
                        newMessageData,
                        MessageType.TWITTER.toString(),
                        null
                    ).apply { mId = messageId })

                val selectedDate = Constants.dateFormat.parse(tvScheduledDate.text.toString())
                val selectedTime = Constants.timeFormat.parse(tvScheduledTime.text.toString())
                // The labels hold either the loaded values or what the pickers wrote.
                // mergeDateTime combines the parsed date and time into the single value stored
                // below.
                val mergedDateTime = mergeDateTime(selectedDate, selectedTime)

                // Both date-time fields get the merged value, and the status is reset to NOT_SENT,
                // so an edited schedule counts as pending again. Setting sId targets the existing
                // schedule row.
                db.messageSchedulerDao().updateMessageSchedule(
                    MessageSchedule(messageId, null, null, null, null,
                        mergedDateTime, mergedDateTime, frequencyType.toString(),
                        MessageStatus.NOT_SENT.toString()).apply { sId = messageScheduleId })

                // finish is called before startActivity. Each overridePendingTransition call sets
                // the animation for the transition just requested, fading this screen out and
                // MainActivity in.
                val goBack = Intent(this, MainActivity::class.java)
                finish()
                overridePendingTransition(R.anim.hold, R.anim.fade_out)
                startActivity(goBack)
                overridePendingTransition(R.anim.hold, R.anim.fade_in)
            }
        }

        // Cancel leaves both rows untouched and navigates exactly like a successful save.
        cancelBtn.setOnClickListener {
            val goBack = Intent(this, MainActivity::class.java)
            finish()
            overridePendingTransition(R.anim.hold, R.anim.fade_out)
            startActivity(goBack)
            overridePendingTransition(R.anim.hold, R.anim.fade_in)
        }
    }
}
