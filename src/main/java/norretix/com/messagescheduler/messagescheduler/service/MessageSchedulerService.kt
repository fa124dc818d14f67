/*
 * Runs the sending loop. START puts the service in the foreground with a notification and posts a
 * check to a background HandlerThread. Each check sends every due NOT_SENT schedule through the
 * manager for its message type, closes or advances the schedule, and reposts itself a minute
 * later. STOP removes the pending check and stops the service. Every database read and write
 * happens on the worker thread.
 */
package norretix.com.messagescheduler.messagescheduler.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder

import androidx.core.app.NotificationCompat

import java.util.Calendar
import java.util.Date

import norretix.com.messagescheduler.messagescheduler.Constants
import norretix.com.messagescheduler.messagescheduler.R
import norretix.com.messagescheduler.messagescheduler.db.AppDatabase
import norretix.com.messagescheduler.messagescheduler.db.MessageType
import norretix.com.messagescheduler.messagescheduler.db.ScheduleFrequency
import norretix.com.messagescheduler.messagescheduler.manager.EmailManager
import norretix.com.messagescheduler.messagescheduler.manager.SmsMessageManager
import norretix.com.messagescheduler.messagescheduler.manager.TwitterManager
import norretix.com.messagescheduler.messagescheduler.manager.WhatsAppManager

/**
 * Sends due messages through their managers, at once on START and then every minute, until STOP.
 * The checks run on a thread of their own, because sending email blocks on the network.
 */
class MessageSchedulerService : Service() {
    private val worker = HandlerThread("MessageSchedulerService")
    private lateinit var handler: Handler

    /**
     * Each run reposts itself, so one post keeps the loop going; the delay counts from the end of
     * sending, so a slow send stretches the interval.
     */
    private val check = object : Runnable {
        override fun run() {
            sendDueMessages()
            handler.postDelayed(this, CHECK_INTERVAL_MS)
        }
    }

    override fun onCreate() {
        super.onCreate()
        worker.start()
        // The handler is bound to the worker's looper here, before any onStartCommand runs, so
        // every check runs off the main thread.
        handler = Handler(worker.looper)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, which the system passes when it recreates a sticky service, matches
        // neither action, so no check runs until the next START.
        if (intent?.action == Actions.START.toString()) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Notification channels exist from Android O; earlier versions ignore the channel id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(NotificationChannel(Constants.CHANNEL_ID,
                        "Scheduled messages", NotificationManager.IMPORTANCE_DEFAULT))
            }
            startForeground(NOTIFICATION_ID_SERVICE, NotificationCompat.Builder(this, Constants.CHANNEL_ID)
                    .setSmallIcon(R.drawable.sms)
                    .setContentTitle("Message Scheduler is running")
                    .build())
            // Removing first lets a repeated START run a check at once without starting a second
            // loop.
            handler.removeCallbacks(check)
            handler.post(check)
        } else if (intent?.action == Actions.STOP.toString()) {
            handler.removeCallbacks(check)
            stopForeground(true)
            stopSelf()
        }
        return START_STICKY
    }

    override fun onDestroy() {
        // quitSafely still runs messages that are already due and drops the delayed check that is
        // still pending.
        worker.quitSafely()
        super.onDestroy()
    }

    /**
     * Sends each due NOT_SENT schedule, then marks a one-off SENT or moves a repeating one on.
     */
    private fun sendDueMessages() {
        val db = AppDatabase.getDatabase(this)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        for (schedule in db.messageSchedulerDao().selectMessageByDate(Date())) {
            // Only NOT_SENT rows go on, so a one-off that was already sent is skipped on later
            // checks.
            if (schedule.status != MessageStatus.NOT_SENT.toString()) {
                continue
            }
            // Throws NullPointerException when no message has the schedule's mid.
            val message = db.messageDao().selectMessagesById(schedule.mid)!!
            when (MessageType.valueOf(message.messageType)) {
                MessageType.SMS -> SmsMessageManager().sendSMS(this, message.message,
                        schedule.sentTo, notificationManager)
                MessageType.EMAIL -> EmailManager().sendEmail(this, message.messgeSubject ?: "",
                        message.message, schedule.sentTo, schedule.cc, schedule.bcc,
                        schedule.filePath, notificationManager)
                MessageType.TWITTER -> TwitterManager().shareTwitter(this, message.message,
                        packageManager, notificationManager)
                MessageType.WHATSAPP -> WhatsAppManager().shareWhatsAppMessage(this,
                        schedule.sentTo, message.message, packageManager, notificationManager)
            }
            // The next time counts from the scheduled time, not from now: a DAILY schedule due at
            // 09:00 and sent at 09:03 moves to 09:00 the next day.
            val next = Calendar.getInstance()
            next.time = schedule.nextSchDateTime
            when (ScheduleFrequency.valueOf(schedule.frequency)) {
                ScheduleFrequency.ONCE -> schedule.status = MessageStatus.SENT.toString()
                ScheduleFrequency.DAILY -> next.add(Calendar.DAY_OF_MONTH, 1)
                ScheduleFrequency.WEEKLY -> next.add(Calendar.WEEK_OF_YEAR, 1)
                // Calendar.add clamps the day, so 31 January plus one month gives the last day of
                // February.
                ScheduleFrequency.MONTHLY -> next.add(Calendar.MONTH, 1)
            }
            // A ONCE schedule keeps its time, and this update still writes its new SENT status.
            schedule.nextSchDateTime = next.time
            db.messageSchedulerDao().updateMessageSchedule(schedule)
        }
    }

    companion object {
        private const val CHECK_INTERVAL_MS = 60_000L
        private const val NOTIFICATION_ID_SERVICE = 5
    }
}
