/*
 * Edits an existing scheduled WhatsApp message, following the same flow as the Twitter edit screen
 * plus a recipient field. onCreate loads the message and schedule rows by the intent's ids and
 * fills the recipient, text, date, time and frequency widgets. It also attaches a contact
 * suggestion adapter to the recipient field. frequencyType is seeded from the stored schedule and
 * afterwards changed only by radio button clicks. Saving validates the recipient and text,
 * overwrites both rows and returns to MainActivity; onRequestPermissionsResult reattaches the
 * suggestion adapter once the contacts request is granted.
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

class UpdateWhatsAppActivity : CommonActivity() {
    /**
     * Frequency written on save. It stays ONCE unless the stored value or a radio click sets
     * DAILY, WEEKLY or MONTHLY.
     */
    var frequencyType: ScheduleFrequency = ScheduleFrequency.ONCE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_whats_app)

        val toolbar = findViewById<Toolbar>(R.id.my_toolbar)
        setSupportActionBar(toolbar)

        // Missing extras become 0. The `!!` on the message lookup throws if that id has no row.
        val messageId = intent.getLongExtra(Constants.INTENT_MESSAGE_ID, 0)
        val messageScheduleId = intent.getLongExtra(Constants.INTENT_MESSAGE_SCHEDULE_ID, 0)

        val mContext = this
        val db = AppDatabase.getDatabase(mContext)

        val message = db.messageDao().selectMessagesById(messageId)!!
        val messageSchedule = db.messageSchedulerDao().selectMessageById(messageScheduleId)

        val sentTo = findViewById<AutoCompleteTextView>(R.id.sms_et_sentto)
        val newMessage = findViewById<EditText>(R.id.cs_et_msg)
        val scheduleBtn = findViewById<Button>(R.id.cs_btn_schedule)
        val cancelBtn = findViewById<Button>(R.id.cs_btn_cancel)

        // The recipient is read from the schedule row, while the text comes from the message row.
        sentTo.setText(messageSchedule.sentTo)
        newMessage.setText(message.message)
        scheduleBtn.text = "Update Schedule"

        val calendar = Calendar.getInstance()
        // The stored next run time must be non-null. It is shown as separate date and time strings
        // that are parsed back and merged on save.
        calendar.timeInMillis = messageSchedule.nextSchDateTime!!.time

        val date = Constants.dateFormat.format(calendar.time)
        val time = Constants.timeFormat.format(calendar.time)

        val tvScheduledDate = findViewById<TextView>(R.id.cs_tv_dt)
        val ivScheduledDate = findViewById<ImageView>(R.id.cs_tv_dt_img)
        tvScheduledDate.text = date

        val tvScheduledTime = findViewById<TextView>(R.id.cs_tv_time)
        val ivScheduledTime = findViewById<ImageView>(R.id.sms_tv_time_img)
        tvScheduledTime.text = time

        // The label and its icon open the same picker, and the chosen value lives only in the
        // label text until save.
        tvScheduledDate.setOnClickListener{selectDate(tvScheduledDate, mContext)}
        ivScheduledDate.setOnClickListener{selectDate(tvScheduledDate, mContext)}
        tvScheduledTime.setOnClickListener{selectTime(tvScheduledTime, mContext)}
        ivScheduledTime.setOnClickListener{selectTime(tvScheduledTime, mContext)}

        // Suggestions appear after a single typed character. The adapter comes from
        // showWhatsAppContacts and is rebuilt in onRequestPermissionsResult if contact permission
        // is granted later.
        sentTo.threshold = 1
        sentTo.setAdapter(showWhatsAppContacts(this))

        val radioGroup = findViewById<RadioGroup>(R.id.type_rg_frequency)
        val radioBtnOnce = findViewById<RadioButton>(R.id.type_rb_frequency_once)
        val radioBtnDaily = findViewById<RadioButton>(R.id.type_rb_frequency_daily)
        val radioBtnWeekly = findViewById<RadioButton>(R.id.type_rb_frequency_weekly)
        val radioBtnMonthly = findViewById<RadioButton>(R.id.type_rb_frequency_monthly)

        val frequency = messageSchedule.frequency
        // RadioGroup.check does not fire the buttons' click listeners, so each branch also sets
        // frequencyType. For example, a stored "DAILY" checks daily and sets DAILY, while any
        // unmatched value checks once and keeps ONCE.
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
        // Only these clicks change frequencyType after loading.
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
            val sendTo = sentTo.text.toString()
            // Recipient and text are validated together, with null passed as the middle argument.
            // A non-empty result is the error text shown in the toast, and nothing is written.
            val validationResult = validateParams(sendTo, null, newMessage.text.toString())
            if (!validationResult.isNullOrEmpty()) {
                Toast.makeText(this, validationResult, Toast.LENGTH_SHORT).show()
            } else {
                val newMessageData = newMessage.text.toString()
                // The recipient goes to the schedule row, as the second MessageSchedule argument,
                // not to the message row.
                val sentToData = sentTo.text.toString()

                // Giving the new Message the loaded id makes the DAO replace that row's text
                // instead of adding a row.
                db.messageDao().updateMessage(
                    Message(
                        newMessageData,
                        MessageType.WHATSAPP.toString(),
                        null
                    ).apply { mId = messageId })

                val selectedDate = Constants.dateFormat.parse(tvScheduledDate.text.toString())
                val selectedTime = Constants.timeFormat.parse(tvScheduledTime.text.toString())
                val mergedDateTime = mergeDateTime(selectedDate, selectedTime)

                // Both date-time fields get the merged value and the status returns to NOT_SENT,
                // so the edited schedule is pending again. Setting sId targets the existing row.
                db.messageSchedulerDao().updateMessageSchedule(
                    MessageSchedule(messageId, sentToData, null, null, null,
                        mergedDateTime, mergedDateTime, frequencyType.toString(),
                    MessageStatus.NOT_SENT.toString()).apply { sId = messageScheduleId })

                // This screen is finished before MainActivity starts. Each
                // overridePendingTransition call applies to the transition just requested.
                val goBack = Intent(this, MainActivity::class.java)
                finish()
                overridePendingTransition(R.anim.hold, R.anim.fade_out)
                startActivity(goBack)
                overridePendingTransition(R.anim.hold, R.anim.fade_in)
            }
        }

        // Cancel discards the edits and navigates the same way as a save.
        cancelBtn.setOnClickListener {
            val goBack = Intent(this, MainActivity::class.java)
            finish()
            overridePendingTransition(R.anim.hold, R.anim.fade_out)
            startActivity(goBack)
            overridePendingTransition(R.anim.hold, R.anim.fade_in)
        }
    }

    /**
     * Runs after the system permission dialog closes. Only the contacts request code is handled,
     * and only the first grant result is checked.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == Constants.PERMISSIONS_REQUEST_READ_CONTACTS) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission is granted
                findViewById<AutoCompleteTextView>(R.id.sms_et_sentto).setAdapter(showWhatsAppContacts(this))
            } else {
                // On denial, the recipient field keeps the adapter attached in onCreate, and the
                // toast tells the user why contact names are missing.
                Toast.makeText(this, "Until you grant the permission, we canot display the names", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
