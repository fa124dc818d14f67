/*
 * Builds the dashboard: it starts the scheduler service, lists every joined message and schedule
 * row as a three-line text item, sends a tapped row to the update screen for its message type with
 * both ids as extras, and sends each of the four buttons to a create screen. All navigation goes
 * through openScreen, which finishes this activity before starting the next one. The default-SMS
 * question is asked on each creation until the preferences record an answer.
 */
package norretix.com.messagescheduler.messagescheduler.activities

import android.app.AlertDialog
import android.app.role.RoleManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Telephony
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView

import androidx.appcompat.widget.Toolbar

import norretix.com.messagescheduler.messagescheduler.Constants
import norretix.com.messagescheduler.messagescheduler.R
import norretix.com.messagescheduler.messagescheduler.db.AppDatabase
import norretix.com.messagescheduler.messagescheduler.db.MessageType
import norretix.com.messagescheduler.messagescheduler.manager.PreferencesManager
import norretix.com.messagescheduler.messagescheduler.service.Actions
import norretix.com.messagescheduler.messagescheduler.service.MessageSchedulerService

/**
 * The dashboard: every scheduled message, one row each. A row opens its update screen and the
 * buttons open the create screens.
 */
class MainActivity : CommonActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.my_toolbar))

        // The START action puts the service in the foreground and restarts its minute loop; the
        // service removes any pending check before posting, so reopening the dashboard does not
        // add a second loop.
        startService(Intent(this, MessageSchedulerService::class.java)
                .setAction(Actions.START.toString()))

        // Read once at creation, so changes made elsewhere appear only when the activity is
        // created again.
        val schedules = AppDatabase.getDatabase(this).messageDao().selectMessageAndSchedules()
        val scheduleList = findViewById<ListView>(R.id.schedule_list)
        // Each item has three lines, for example "SMS  555", then the message text, then the next
        // time followed by "DAILY  NOT_SENT"; a null sentTo leaves only the type on the first
        // line.
        scheduleList.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
                schedules.map {
                    val ms = it.messageSchedule
                    "${it.message.messageType}  ${ms.sentTo ?: ""}\n${it.message.message}\n" +
                            "${Constants.dateTimeFormat.format(ms.nextSchDateTime)}  " +
                            "${ms.frequency}  ${ms.status}"
                })
        // position indexes schedules directly, because the adapter was built from the same list in
        // the same order.
        scheduleList.setOnItemClickListener { _, _, position, _ ->
            val row = schedules[position]
            // valueOf throws IllegalArgumentException for a stored type name that is not a
            // MessageType constant; the when has no else branch, so a new constant needs a branch
            // here.
            val screen = when (MessageType.valueOf(row.message.messageType)) {
                MessageType.SMS -> UpdateSMSActivity::class.java
                MessageType.EMAIL -> UpdateEmailActivity::class.java
                MessageType.TWITTER -> UpdateTwitterActivity::class.java
                MessageType.WHATSAPP -> UpdateWhatsAppActivity::class.java
            }
            val intent = Intent(this, screen)
            intent.putExtra(Constants.INTENT_MESSAGE_ID, row.message.mId)
            intent.putExtra(Constants.INTENT_MESSAGE_SCHEDULE_ID, row.messageSchedule.sId)
            openScreen(intent)
        }

        findViewById<Button>(R.id.main_btn_sms).setOnClickListener {
            openScreen(Intent(this, CreateScheduleActivity::class.java))
        }
        findViewById<Button>(R.id.main_btn_email).setOnClickListener {
            openScreen(Intent(this, CreateEmailActivity::class.java))
        }
        findViewById<Button>(R.id.main_btn_twitter).setOnClickListener {
            openScreen(Intent(this, CreateTwitterActivity::class.java))
        }
        findViewById<Button>(R.id.main_btn_whatsapp).setOnClickListener {
            openScreen(Intent(this, CreateWhatsAppActivity::class.java))
        }

        val pm = PreferencesManager(this)
        if (!pm.isDefaultHandlerSet()) {
            askDefaultSmsHandler(pm)
        }
    }

    /**
     * Finishing first takes the dashboard off the back stack, so Back from the opened screen does
     * not return to it; each transition call follows the finish or start it applies to.
     */
    private fun openScreen(intent: Intent) {
        finish()
        overridePendingTransition(R.anim.hold, R.anim.fade_out)
        startActivity(intent)
        overridePendingTransition(R.anim.hold, R.anim.fade_in)
    }

    /**
     * Either answer is stored, so the question comes back only after the menu resets it.
     */
    private fun askDefaultSmsHandler(pm: PreferencesManager) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Default SMS app")
        builder.setMessage("Make this app the default SMS app?")
        builder.setPositiveButton("Yes") { _, _ ->
            pm.setDefaultHandler(true)
            val request = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                getSystemService(RoleManager::class.java).createRequestRoleIntent(RoleManager.ROLE_SMS)
            } else {
                Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT)
                        .putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName)
            }
            startActivity(request)
        }
        builder.setNegativeButton("No") { _, _ -> pm.setDefaultHandler(false) }
        builder.show()
    }
}
