/*
 * Lets the user edit an existing SMS message and its schedule. onCreate reads a message id and a
 * schedule id from the intent and loads both rows. It then fills the shared create-schedule layout
 * with the recipient, the text, the next send date and time, and the frequency. The radio buttons
 * keep frequencyType in step with the user's choice. The update button validates the input, writes
 * both rows back under their original ids and returns to MainActivity, while the permission
 * callback loads contacts once read access is granted.
 */
package norretix.com.messagescheduler.messagescheduler.activities

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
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

class UpdateSMSActivity : CommonActivity() {

    /**
     * Holds the frequency that is saved on update. It is seeded from the stored schedule in
     * onCreate, then changed by radio-button clicks, and it stays ONCE when the stored value
     * matches none of DAILY, WEEKLY or MONTHLY.
     */
    var frequencyType = ScheduleFrequency.ONCE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_schedule)
        val toolbar = findViewById<Toolbar>(R.id.my_toolbar)
        setSupportActionBar(toolbar)

        // Both ids fall back to 0 when the extra is absent.
        val messageId = intent.getLongExtra(Constants.INTENT_MESSAGE_ID, 0)
        val messageScheduleId = intent.getLongExtra(Constants.INTENT_MESSAGE_SCHEDULE_ID, 0)

        val ctx = this

        val db = AppDatabase.getDatabase(ctx)

        val m = db.messageDao().selectMessagesById(messageId)!!
        val ms = db.messageSchedulerDao().selectMessageById(messageScheduleId)

        val sentToAutoComplete = findViewById<AutoCompleteTextView>(R.id.sms_et_sentto)
        val messageContent = findViewById<EditText>(R.id.cs_et_msg)
        val scheduleButton = findViewById<Button>(R.id.cs_btn_schedule)
        val cancelBtn = findViewById<Button>(R.id.cs_btn_cancel)



        sentToAutoComplete.setText(ms.sentTo)
        // A threshold of 1 makes suggestions appear after a single typed character.
        sentToAutoComplete.threshold = 1
        sentToAutoComplete.setAdapter(showContacts(ctx))
        sentToAutoComplete.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, arg1: View, pos: Int, id: Long) {
                var selectedPhName = parent.getItemAtPosition(pos)
                if (selectedPhName is String) {
                    // Choosing a suggestion replaces the field's text with the value contactMap
                    // holds for the chosen name. Items that are not Strings leave the text
                    // unchanged.
                    sentToAutoComplete.setText(contactMap[selectedPhName])
                }
            }
        }

        messageContent.setText(m.message)

        // The layout is shared with schedule creation, so only the button label marks this screen
        // as an edit.
        scheduleButton.text = "Update Schedule"

        // The pickers start from the schedule's next send time, which is also the value the update
        // handler writes back for both time fields.
        val startDateTime = ms.nextSchDateTime

        val calendar = Calendar.getInstance()
        calendar.time = startDateTime

        // The update handler parses these same text views with these same formats, so whatever is
        // shown here must parse back cleanly.
        val startDateStr = Constants.dateFormat.format(calendar.time)
        val startTimeStr = Constants.timeFormat.format(calendar.time)


        val startDate = findViewById<TextView>(R.id.cs_tv_dt)
        val startDateIMG = findViewById<ImageView>(R.id.cs_tv_dt_img)
        startDate.text = startDateStr
        val startTime = findViewById<TextView>(R.id.cs_tv_time)
        val startTimeIMG = findViewById<ImageView>(R.id.sms_tv_time_img)
        startTime.text = startTimeStr

//        This block of code allows the user to pass control to date and time


        startDate.setOnClickListener({ view ->
            selectDate(startDate, ctx)
        })
        startDateIMG.setOnClickListener({ view -> selectDate(startDate, ctx) })

        startTime.setOnClickListener({ selectTime(startTime, ctx) })
        startTimeIMG.setOnClickListener({ selectTime(startTime, ctx) })

        val type_rg_frequency = findViewById<RadioGroup>(R.id.type_rg_frequency)

        val type_rb_frequency_once = findViewById<RadioButton>(R.id.type_rb_frequency_once)
        val type_rb_frequency_daily = findViewById<RadioButton>(R.id.type_rb_frequency_daily)
        val type_rb_frequency_weekly = findViewById<RadioButton>(R.id.type_rb_frequency_weekly)
        val type_rb_frequency_monthly = findViewById<RadioButton>(R.id.type_rb_frequency_monthly)


        // The stored frequency is compared as the enum's toString text, the same form written to
        // the database on save.
        if (ms.frequency == ScheduleFrequency.DAILY.toString()) {
            frequencyType = ScheduleFrequency.DAILY
            type_rg_frequency?.check(R.id.type_rb_frequency_daily)
        } else if (ms.frequency == ScheduleFrequency.WEEKLY.toString()) {
            frequencyType = ScheduleFrequency.WEEKLY
            type_rg_frequency?.check(R.id.type_rb_frequency_weekly)
        } else if (ms.frequency == ScheduleFrequency.MONTHLY.toString()) {
            frequencyType = ScheduleFrequency.MONTHLY
            type_rg_frequency?.check(R.id.type_rb_frequency_monthly)
        } else {
            type_rg_frequency?.check(R.id.type_rb_frequency_once)
        }

        // Calling check() on the group above does not fire these click listeners. That is why each
        // branch of the if-chain also assigns frequencyType directly.
        type_rb_frequency_once.setOnClickListener({ _ -> frequencyType = ScheduleFrequency.ONCE })
        type_rb_frequency_daily.setOnClickListener({ _ -> frequencyType = ScheduleFrequency.DAILY })
        type_rb_frequency_weekly.setOnClickListener({ _ -> frequencyType = ScheduleFrequency.WEEKLY })
        type_rb_frequency_monthly.setOnClickListener({ _ -> frequencyType = ScheduleFrequency.MONTHLY })

        scheduleButton.setOnClickListener({ view ->

//            First step will be validating the fields
//            If the validation failed then toast

//            If validation is a success, update the data in database

            val validationFailedMsg = validateParams(sentToAutoComplete.text.toString(), null, messageContent.text.toString())
            // The recipient and text are checked, with null passed as the second argument. A null
            // or empty result means the input is valid.
            if (validationFailedMsg != null && validationFailedMsg.isNotEmpty()) {
                Toast.makeText(this, validationFailedMsg, Toast.LENGTH_SHORT).show()
            } else {
                var msgTxt = messageContent.text.toString()
                var sentTo = sentToAutoComplete.text.toString()
                db.messageDao().updateMessage(
                        Message(msgTxt, MessageType.SMS.toString(), null).apply({ this.mId = messageId }))
                val d = Constants.dateFormat.parse(startDate.text.toString())
                val t = Constants.timeFormat.parse(startTime.text.toString())
                // The date and time are parsed separately from their text views, then combined
                // into a single value.
                val dt = mergeDateTime(d, t)
                // Both schedule time fields receive the same merged dt. The status is reset to
                // NOT_SENT, and sId keeps the original schedule row.
                db.messageSchedulerDao().updateMessageSchedule(MessageSchedule(messageId, sentTo, null, null, null, dt, dt, frequencyType.toString(), MessageStatus.NOT_SENT.toString()).apply { this.sId = messageScheduleId })
                val i = Intent(this, MainActivity::class.java)
                // The activity is finished before MainActivity is started, so going back does not
                // return to this edit screen.
                finish()
                overridePendingTransition(R.anim.hold, R.anim.fade_out)
                startActivity(i)
                overridePendingTransition(R.anim.hold, R.anim.fade_in)
            }


        })

        cancelBtn.setOnClickListener({
            val i = Intent(this, MainActivity::class.java)
            finish()
            overridePendingTransition(R.anim.hold, R.anim.fade_out)
            startActivity(i)
            overridePendingTransition(R.anim.hold, R.anim.fade_in)
        })

    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == Constants.PERMISSIONS_REQUEST_READ_CONTACTS) {
            // grantResults is empty when the request is interrupted, so the emptiness check must
            // come before reading index 0.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
//                Proceed with getting contacts
                showWhatsAppContacts(this)
            } else {
                Toast.makeText(this, "Until you grant the permission, we canot display the names",
                        Toast.LENGTH_SHORT).show()
            }
        }
    }


}
