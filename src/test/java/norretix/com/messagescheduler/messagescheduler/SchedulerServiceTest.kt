/*
 * Runs MessageSchedulerService through Robolectric's ServiceController and checks what it does
 * with stored schedules. start() sends the START action and then runs the service's own worker
 * looper through reflection, so the first pass over due schedules has finished before the
 * assertions. Due schedules are sent through the matching manager and marked SENT, while repeating
 * ones move their next time forward and stay NOT_SENT. Later checks are reached by advancing the
 * worker looper's clock by a minute. A STOP command must end both the service and those checks.
 */
package norretix.com.messagescheduler.messagescheduler

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.HandlerThread
import android.telephony.SmsManager
import norretix.com.messagescheduler.messagescheduler.service.Actions
import norretix.com.messagescheduler.messagescheduler.service.MessageSchedulerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLooper
import java.time.Duration
import java.util.Date
import javax.mail.Message.RecipientType

class SchedulerServiceTest : AppTest() {
    /**
     * One minute in the past. JUnit creates a new instance for each test, so this is recomputed
     * per test.
     */
    private val past = Date(System.currentTimeMillis() - 60_000)

    /**
     * Holds the most recently started controller, which worker() and stopEndsTheService read.
     */
    private lateinit var controller: ServiceController<MessageSchedulerService>

    /**
     * Creates the service and delivers START with flags 0 and start id 1. Idling the worker then
     * runs the tasks already queued, which means the first check completes before this returns.
     */
    private fun start(): ServiceController<MessageSchedulerService> {
        controller = Robolectric.buildService(MessageSchedulerService::class.java,
                Intent().setAction(Actions.START.toString())).create().startCommand(0, 1)
        worker().idle()
        return controller
    }

    /** The looper of the service's own worker thread. */
    private fun worker(): ShadowLooper {
        // The worker thread is read from a private field named "worker" by reflection, so renaming
        // that field breaks every test here.
        val field = MessageSchedulerService::class.java.getDeclaredField("worker")
        field.isAccessible = true
        // The shadow of that thread's looper lets a test run its queued tasks and move its clock
        // forward.
        return shadowOf((field.get(controller.get()) as HandlerThread).looper)
    }

    private fun status(sId: Long) = db.messageSchedulerDao().selectMessageById(sId)

    @Test
    fun dueSmsIsSentAndMarkedSentWhileFutureOneWaits() {
        val due = schedule("SMS", "due text", "555", past)
        // This one is due in an hour, so the first check must leave it untouched.
        val future = schedule("SMS", "later", "666", Date(System.currentTimeMillis() + 3_600_000))
        val controller = start()
        val sms = shadowOf(SmsManager.getDefault()).lastSentMultipartTextMessageParams
        assertEquals("555", sms.destinationAddress)
        // The short text fits in one part.
        assertEquals(listOf("due text"), sms.parts)
        assertEquals("SENT", status(due).status)
        assertEquals("NOT_SENT", status(future).status)
        // A foreground notification shows that the service put itself in the foreground when it
        // started.
        assertNotNull(shadowOf(controller.get()).lastForegroundNotification)
        controller.destroy()
    }

    @Test
    fun checksAgainEveryMinute() {
        val controller = start()
        // Stored after the first check. Advancing the worker one minute reaches the next check,
        // which then sends it.
        val later = schedule("SMS", "next minute", "777", past)
        worker().idleFor(Duration.ofMinutes(1))
        assertEquals("SENT", status(later).status)
        controller.destroy()
    }

    @Test
    fun repeatingScheduleMovesOnAndStaysNotSent() {
        val daily = schedule("SMS", "daily", "555", past, frequency = "DAILY")
        val weekly = schedule("SMS", "weekly", "555", past, frequency = "WEEKLY")
        val monthly = schedule("SMS", "monthly", "555", past, frequency = "MONTHLY")
        start().destroy()
        // One day is 86,400,000 ms, so daily moves by one day and weekly by seven. Monthly uses
        // Calendar.add, a calendar month that clamps to the month's end (31 January becomes 28 or
        // 29 February), so it is compared as a date, not as a fixed number of milliseconds.
        val day = 24 * 3_600_000L
        assertEquals(past.time + day, status(daily).nextSchDateTime!!.time)
        assertEquals(past.time + 7 * day, status(weekly).nextSchDateTime!!.time)
        val month = java.util.Calendar.getInstance()
        month.time = past
        month.add(java.util.Calendar.MONTH, 1)
        assertEquals(month.time, status(monthly).nextSchDateTime)
        assertEquals("NOT_SENT", status(daily).status)
    }

    @Test
    fun emailScheduleReachesSmtpServer() {
        val server = mailServer()
        // The subject and cc of the schedule must reach the message's Subject and Cc headers.
        schedule("EMAIL", "mail body", "to@localhost", past, subject = "Hello", cc = "cc@localhost")
        start().destroy()
        val received = server.receivedMessages
        assertTrue(received.isNotEmpty())
        assertEquals("Hello", received[0].subject)
        assertEquals("to@localhost", received[0].getRecipients(RecipientType.TO)[0].toString())
        assertEquals("cc@localhost", received[0].getRecipients(RecipientType.CC)[0].toString())
    }

    @Test
    fun tweetAndWhatsAppOpenTheirApps() {
        // Registering activities with filters that match the send and view intents makes both apps
        // appear installed, which switches the managers from their fallbacks to opening the apps.
        val pm = shadowOf(app.packageManager)
        val twitter = ComponentName("com.twitter.android", "com.twitter.Compose")
        pm.addActivityIfNotPresent(twitter)
        pm.addIntentFilterForActivity(twitter, IntentFilter(Intent.ACTION_SEND).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataType("text/plain")
        })
        val whatsApp = ComponentName("com.whatsapp", "com.whatsapp.Conversation")
        pm.addActivityIfNotPresent(whatsApp)
        pm.addIntentFilterForActivity(whatsApp, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https")
        })
        schedule("TWITTER", "tweet text", null, past)
        schedule("WHATSAPP", "hi there", "4477", past)
        start().destroy()
        // The latest started activity comes first.
        val chat = nextStarted()!!
        assertEquals("com.whatsapp", chat.`package`)
        // The WhatsApp schedule is opened as a link carrying the phone number and the URL-encoded
        // text.
        assertEquals("https://api.whatsapp.com/send?phone=4477&text=hi+there", chat.dataString)
        val tweet = nextStarted()!!
        assertEquals(twitter, tweet.component)
        assertEquals("tweet text", tweet.getStringExtra(Intent.EXTRA_TEXT))
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertEquals("Your Scheduled Tweet needs Approval.",
                posted.getNotification(Constants.NOTIFICATION_ID_TWITTER).extras.getString(Notification.EXTRA_TITLE))
        assertEquals("WhatsApp Message needs Approval",
                posted.getNotification(Constants.NOTIFICATION_ID_WHATSAPP).extras.getString(Notification.EXTRA_TITLE))

        // A later tweet's notification opens that tweet, not the first one.
        schedule("TWITTER", "second tweet", null, past)
        start().destroy()
        // savedIntent is the intent the notification's PendingIntent was built with, which is the
        // one opened by a tap.
        val tap = shadowOf(posted.getNotification(Constants.NOTIFICATION_ID_TWITTER).contentIntent).savedIntent
        assertEquals("second tweet", tap.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun stopEndsTheService() {
        // STOP is delivered as start id 2 on the same controller. isStoppedBySelf shows that the
        // service ended itself.
        start().withIntent(Intent().setAction(Actions.STOP.toString())).startCommand(0, 2)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        val afterStop = schedule("SMS", "after stop", "888", past)
        // After STOP, advancing a minute no longer sends anything, so the repeating check stopped
        // with the service.
        worker().idleFor(Duration.ofMinutes(1))
        assertEquals("NOT_SENT", status(afterStop).status)
        controller.destroy()
    }
}
