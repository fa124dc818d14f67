/*
 * Lets the user compose an SMS and either send it at once or store it for later delivery. onCreate
 * fills the date and time labels with the current moment, attaches pickers to them, feeds contact
 * suggestions to the recipient field and maps the frequency radio buttons onto frequencyType.
 * onCheckboxClicked sets scheduleMessage, which processMessage reads at click time to choose its
 * path. That path either saves a Message and a MessageSchedule through the database DAOs or hands
 * the text to SmsManager. Both paths close this screen and start another with fade transitions.
 */
package norretix.com.messagescheduler.messagescheduler.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.telephony.SmsManager
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import java.util.Calendar
import java.util.Date

import norretix.com.messagescheduler.messagescheduler.Constants
import norretix.com.messagescheduler.messagescheduler.R
import norretix.com.messagescheduler.messagescheduler.db.AppDatabase
import norretix.com.messagescheduler.messagescheduler.db.Message
import norretix.com.messagescheduler.messagescheduler.db.MessageSchedule
import norretix.com.messagescheduler.messagescheduler.db.MessageType
import norretix.com.messagescheduler.messagescheduler.db.ScheduleFrequency
import norretix.com.messagescheduler.messagescheduler.service.MessageStatus

class SmsMessageActivity : CommonActivity() {

    /**
     * Set only by onCheckboxClicked. While false, the action button sends immediately and
     * frequency, date and time are ignored.
     */
    var scheduleMessage = false
    /**
     * Starts as ONCE to match the radio button checked in onCreate. It is stored in the schedule
     * as its toString() name.
     */
    var frequencyType = ScheduleFrequency.ONCE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms_message)

        val myToolbar = findViewById<Toolbar>(R.id.my_toolbar)
        setSupportActionBar(myToolbar)

        val db = AppDatabase.getDatabase(this)

        val sendTo = findViewById<AutoCompleteTextView>(R.id.sms_et_sentto)
        val message = findViewById<EditText>(R.id.cs_et_msg)
        val scheduleButton = findViewById<Button>(R.id.cs_btn_schedule)
        val cancelButton = findViewById<Button>(R.id.cs_btn_cancel)

        // Both labels come from one Calendar snapshot. processMessage parses this label text back
        // with the same Constants formats, so anything written into these views must keep those
        // formats.
        val cal = Calendar.getInstance()
        val dt = Constants.dateFormat.format(cal.time)
        val tm = Constants.timeFormat.format(cal.time)
        val dateText = findViewById<TextView>(R.id.cs_tv_dt)
        val dateImg = findViewById<ImageView>(R.id.cs_tv_dt_img)
        dateText.text = dt
        val timeText = findViewById<TextView>(R.id.cs_tv_time)
        val timeImg = findViewById<ImageView>(R.id.sms_tv_time_img)
        timeText.text = tm

        val context: Context = this
        dateText.setOnClickListener { selectDate(dateText, context) }
        dateImg.setOnClickListener { selectDate(dateText, context) }

        timeText.setOnClickListener { selectTime(timeText, context) }
        timeImg.setOnClickListener { selectTime(timeText, context) }

        // With a threshold of 1, suggestions appear after the first typed character.
        sendTo.threshold = 1
        val adapterContacts = showContacts(context)
        sendTo.setAdapter(adapterContacts)
        sendTo.onItemClickListener =
            AdapterView.OnItemClickListener { parent, arg1, pos, id ->
                val selection = parent.getItemAtPosition(pos)
                // The chosen suggestion is used as a key into contactMap, and the mapped value
                // replaces the field's text. The field therefore ends up holding that value rather
                // than the displayed suggestion.
                if (selection is String) {
                    sendTo.setText(contactMap[selection])
                }
            }

        val frequencyGroup = findViewById<RadioGroup>(R.id.type_rg_frequency)
        val frequencyOnce = findViewById<RadioButton>(R.id.type_rb_frequency_once)
        val frequencyDaily = findViewById<RadioButton>(R.id.type_rb_frequency_daily)
        val frequencyWeekly = findViewById<RadioButton>(R.id.type_rb_frequency_weekly)
        val frequencyMonthly = findViewById<RadioButton>(R.id.type_rb_frequency_monthly)
        // Checking the group programmatically does not run the buttons' click listeners. This is
        // why frequencyType needs its own matching default of ONCE.
        frequencyGroup?.check(R.id.type_rb_frequency_once)
        frequencyOnce.setOnClickListener { frequencyType = ScheduleFrequency.ONCE }
        frequencyDaily.setOnClickListener { frequencyType = ScheduleFrequency.DAILY }
        frequencyWeekly.setOnClickListener { frequencyType = ScheduleFrequency.WEEKLY }
        frequencyMonthly.setOnClickListener { frequencyType = ScheduleFrequency.MONTHLY }

        scheduleButton.setOnClickListener {
            processMessage(sendTo, message, db, dateText, timeText)
        }

        cancelButton.setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            finish()
            overridePendingTransition(R.anim.hold, R.anim.fade_out)
            startActivity(intent)
            overridePendingTransition(R.anim.hold, R.anim.fade_in)
        }

        cancelButton.setOnClickListener {
            val intent = Intent(this, SmsActivity::class.java)
            finish()
            overridePendingTransition(R.anim.hold, R.anim.fade_out)
            startActivity(intent)
            overridePendingTransition(R.anim.hold, R.anim.fade_in)
        }
    }

    private fun processMessage(
        sendTo: AutoCompleteTextView,
        message: EditText,
        db: AppDatabase,
        dateText: TextView,
        timeText: TextView
    ) {
        // Validate params
        val check = validateParams(sendTo.text.toString(), null, message.text.toString())
        // A null or empty result from validateParams means the input passed. Any other string is
        // shown as a toast, and nothing is stored or sent.
        if (!check.isNullOrEmpty()) {
            Toast.makeText(this, check, Toast.LENGTH_SHORT).show()
        } else {
            val msgString = message.text.toString()
            val sentTo = sendTo.text.toString()
            if (scheduleMessage) {
                // The value returned by insertMessage is passed as the first MessageSchedule
                // argument. The message row therefore has to be written before the schedule.
                val messageId = db.messageDao().insertMessage(
                    Message(
                        message = msgString,
                        messageType = MessageType.SMS.toString(),
                        messgeSubject = null
                    )
                )
                // The date and time labels are parsed separately and then combined by
                // mergeDateTime. Text that does not fit the format makes parse throw a
                // ParseException before any schedule is inserted, but the Message row from the
                // step above is already saved.
                val processAtDate: Date = Constants.dateFormat.parse(dateText.text.toString())
                val processAtTime = Constants.timeFormat.parse(timeText.text.toString())
                val processAtDateTime = mergeDateTime(processAtDate, processAtTime)
                // The merged moment is passed twice. The status starts as NOT_SENT, and the
                // frequency is stored as a name, for example "WEEKLY" after the weekly button was
                // clicked.
                db.messageSchedulerDao().insertMessageSchedule(
                    MessageSchedule(
                        messageId,
                        sentTo,
                        null,
                        null,
                        null,
                        processAtDateTime,
                        processAtDateTime,
                        frequencyType.toString(),
                        MessageStatus.NOT_SENT.toString()
                    )
                )
                val intent = Intent(this, MainActivity::class.java)
                // Each overridePendingTransition call applies to the transition just requested.
                // The first one, after finish(), sets the exit animation, and the second, after
                // startActivity(), sets the entry animation. After scheduling, the user lands on
                // MainActivity, while an immediate send leads to SmsActivity.
                finish()
                overridePendingTransition(R.anim.hold, R.anim.fade_out)
                startActivity(intent)
                overridePendingTransition(R.anim.hold, R.anim.fade_in)
            } else {
                // Immediate sends go straight out through SmsManager, split into as many parts as
                // the text needs, with no sent or delivery intents, so nothing is stored and no
                // status is reported.
                val smsManager = SmsManager.getDefault();
                smsManager.sendMultipartTextMessage(sentTo, null, smsManager.divideMessage(msgString), null, null);
                val intent = Intent(this, SmsActivity::class.java)
                finish()
                overridePendingTransition(R.anim.hold, R.anim.fade_out)
                startActivity(intent)
                overridePendingTransition(R.anim.hold, R.anim.fade_in)
            }
        }
    }

    /**
     * Only the CheckBox with id cs_cb_msg is handled. Other views and other ids are ignored.
     */
    fun onCheckboxClicked(view: View) {
        if (view is CheckBox) {
            val checked = view.isChecked
            when (view.getId()) {
                R.id.cs_cb_msg -> if (checked) {
                    this.scheduleMessage = true
                    // The button label and the visibility of the scheduling panel follow the
                    // checkbox state, so the user can see which path processMessage will take.
                    val actionButton = findViewById<Button>(R.id.cs_btn_schedule)
                    actionButton.text = "SCHEDULE MESSAGE"
                    val l: LinearLayout = findViewById<LinearLayout>(R.id.linearLayout3)
                    l.visibility = View.VISIBLE
                } else {
                    this.scheduleMessage = false
                    val actionButton = findViewById<Button>(R.id.cs_btn_schedule)
                    actionButton.text = "SEND MESSAGE"
                    val l = findViewById<LinearLayout>(R.id.linearLayout3)
                    // INVISIBLE hides the panel but keeps its layout space. The date, time and
                    // frequency choices are not reset and are simply unused while scheduling is
                    // off.
                    l.visibility = View.INVISIBLE
                }
            }
        }
    }
}
