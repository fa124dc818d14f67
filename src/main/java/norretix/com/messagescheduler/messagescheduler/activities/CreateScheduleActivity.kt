/*
 * Collects an SMS destination, message text, start date and time, and repeat frequency, then
 * stores them as one message row plus one schedule row and returns to MainActivity. onCreate wires
 * every view: the date and time fields start at the current moment, the destination field suggests
 * contacts from showContacts, and the radio buttons update frequencyType. On Schedule,
 * validateParams gates the inserts, and the message is inserted first because its returned id
 * links the schedule row to it. A successful save and Cancel both finish this screen and start
 * MainActivity with the same fade transitions.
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
import norretix.com.messagescheduler.messagescheduler.Constants.PERMISSIONS_REQUEST_READ_CONTACTS
import norretix.com.messagescheduler.messagescheduler.R
import norretix.com.messagescheduler.messagescheduler.Constants.dateFormat
import norretix.com.messagescheduler.messagescheduler.Constants.timeFormat
import norretix.com.messagescheduler.messagescheduler.db.AppDatabase
import norretix.com.messagescheduler.messagescheduler.db.Message
import norretix.com.messagescheduler.messagescheduler.db.MessageSchedule
import norretix.com.messagescheduler.messagescheduler.db.MessageType
import norretix.com.messagescheduler.messagescheduler.db.ScheduleFrequency
import norretix.com.messagescheduler.messagescheduler.service.MessageStatus

class CreateScheduleActivity : CommonActivity() {
    /**
     * Frequency saved with the schedule; it starts as ONCE to match the radio button checked in
     * onCreate and changes only through the radio button click listeners.
     */
    var frequencyType: ScheduleFrequency = ScheduleFrequency.ONCE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_schedule)
        val toolbar: Toolbar = findViewById(R.id.my_toolbar)
        setSupportActionBar(toolbar)

        // Database handle captured by the Schedule click listener for both inserts.
        val db = AppDatabase.getDatabase(this)

        val destNoTv: AutoCompleteTextView = findViewById(R.id.sms_et_sentto)
        val msgEt: EditText = findViewById(R.id.cs_et_msg)
        val scheduleButton: Button = findViewById(R.id.cs_btn_schedule)
        val cancelButton: Button = findViewById(R.id.cs_btn_cancel)
        // Both fields are prefilled from this one Calendar instant, so the default trigger is the
        // moment the screen opened.
        val c = Calendar.getInstance()
        val curDate = dateFormat.format(c.getTime())
        val curTime = timeFormat.format(c.getTime())

        val startDate: TextView = findViewById(R.id.cs_tv_dt)
        val startDateImage: ImageView = findViewById(R.id.cs_tv_dt_img)
        startDate.setText(curDate)

        val startTime: TextView = findViewById(R.id.cs_tv_time)
        val startTimeImage: ImageView = findViewById(R.id.sms_tv_time_img)
        startTime.setText(curTime)

        // The text and its icon share one handler, so tapping either passes the same startDate
        // view to selectDate.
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

        // A threshold of 1 makes suggestions from the showContacts adapter appear after the first
        // typed character.
        destNoTv.threshold = 1
        destNoTv.setAdapter(showContacts(this));
        // Replace the picked contact name with its number
        destNoTv.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>,
                arg1: View, position: Int, arg3: Long
            ) {
                // Only String items are looked up in contactMap, and the field then holds the
                // mapped number instead of the listed name, so the number is what validateParams
                // and the schedule row receive.
                val selected = parent.getItemAtPosition(position)
                if (selected is String) {
                    val phoneNumber = contactMap[selected]
                    destNoTv.setText(phoneNumber)
                }
            }
        }


        val rg_freq = findViewById<RadioGroup>(R.id.type_rg_frequency)

        val rb_freq_once = findViewById<RadioButton>(R.id.type_rb_frequency_once)
        val rb_freq_daily = findViewById<RadioButton>(R.id.type_rb_frequency_daily)
        val rb_freq_weekly = findViewById<RadioButton>(R.id.type_rb_frequency_weekly)
        val rb_freq_monthly = findViewById<RadioButton>(R.id.type_rb_frequency_monthly)

        // Checks ONCE so the visible choice agrees with the default frequencyType; the ?. call
        // skips this if findViewById returned null.
        rg_freq?.check(R.id.type_rb_frequency_once)

        // Frequency is tracked through each button's click rather than read from the group when
        // saving, so it changes only when a button is clicked.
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
            val destNO = destNoTv.text.toString()
            val errorMsg = validateParams(destNO, null, msgEt.text.toString())
            // Any non-null, non-empty string from validateParams is shown as a toast and nothing
            // is stored; null or empty means the input passed.
            if (errorMsg != null && errorMsg.isNotEmpty()) {
                Toast.makeText(
                    this,
                    errorMsg,
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                // insertMessage returns the new row id, which becomes the first MessageSchedule
                // argument so the schedule points at this message.
                val messageID =
                    db.messageDao().insertMessage(
                        Message(
                            "${msgEt.text}",
                            MessageType.SMS.toString(),
                            null
                        )
                    )
                // Date and time are parsed back from the displayed text, so whatever was prefilled
                // or picked is what mergeDateTime joins into the trigger value.
                val date = dateFormat.parse(startDate.text.toString())
                val time = timeFormat.parse(startTime.text.toString())
                val triggerTime = mergeDateTime(date, time)
                // triggerTime fills two fields, so both start equal; the frequency is stored as
                // its enum name, e.g. DAILY, and the status as NOT_SENT.
                db.messageSchedulerDao().insertMessageSchedule(
                    MessageSchedule(
                        messageID,
                        destNoTv.text.toString(),
                        null,
                        null,
                        null,
                        triggerTime,
                        triggerTime,
                        "${frequencyType}",
                        MessageStatus.NOT_SENT.toString()
                    )
                )
                // Because finish() comes before startActivity, the form is not left under
                // MainActivity; each overridePendingTransition sets the animation for the step
                // just requested.
                val intent = Intent(this, MainActivity::class.java)
                // if you want to finish current activity. Say destroy form stack.
                finish()
                overridePendingTransition(R.anim.hold, R.anim.fade_out);
                startActivity(intent)
                overridePendingTransition(R.anim.hold, R.anim.fade_in);
            }
        }

        // Cancel writes nothing to the database and leaves the same way as a successful save.
        cancelButton.setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            // if you want to finish current activity. Say destroy form stack.
            finish()

            overridePendingTransition(R.anim.hold, R.anim.fade_out);
            startActivity(intent)
            overridePendingTransition(R.anim.hold, R.anim.fade_in);
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only the contacts request code is handled; any other code gets no response here.
        when (requestCode) {
            PERMISSIONS_REQUEST_READ_CONTACTS -> {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.size > 0)
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                ) {
                    // READ_CONTACTS permission granted
                    showWhatsAppContacts(this)
                } else {
                    // On denial or cancellation this toast is the only response.
                    Toast.makeText(
                        this,
                        "Until you grant the permission, we canot display the names",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                return
            }
        }
    }
}
