/*
 * Calls each manager directly and checks what it leaves behind. EmailManager must deliver plain
 * and attached mail to the local SMTP server and post a failure notification when the port is
 * closed. It also resolves the primary account address and the online state. SmsMessageManager
 * must send multipart SMS, or open a prefilled draft. Twitter and WhatsApp sharing must fall back
 * when their apps are missing. Results are read from Robolectric shadows of the notification, SMS,
 * account and connectivity services, and from the mail server's received messages.
 */
package norretix.com.messagescheduler.messagescheduler

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.SmsManager
import norretix.com.messagescheduler.messagescheduler.db.EmailProps
import norretix.com.messagescheduler.messagescheduler.manager.EmailManager
import norretix.com.messagescheduler.messagescheduler.manager.SmsMessageManager
import norretix.com.messagescheduler.messagescheduler.manager.TwitterManager
import norretix.com.messagescheduler.messagescheduler.manager.WhatsAppManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.ServerSocket
import javax.mail.internet.MimeMultipart

class ManagersTest : AppTest() {
    /**
     * The manager is looked up again on each read, so a shadow always wraps the current system
     * service.
     */
    private val notifications get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Returns null when no notification with that id has been posted, which the missing-app test
     * relies on.
     */
    private fun title(id: Int): String? =
            shadowOf(notifications).getNotification(id)?.extras?.getString(Notification.EXTRA_TITLE)

    @Test
    fun emailIsSentPlainAndWithAttachment() {
        val server = mailServer()
        EmailManager().sendEmail(app, "Plain", "body", "to@localhost", null, null, null, notifications)
        assertEquals("Your Scheduled Email has been delivered to to@localhost.", title(Constants.NOTIFICATION_ID_EMAIL))
        val plain = server.receivedMessages.single()
        assertEquals("me@localhost", plain.from[0].toString())
        assertEquals("body", (plain.content as String).trim())

        val file = File(app.filesDir, "notes.txt")
        file.writeText("attached text")
        // The seventh argument is a file path. With a path given, the message becomes a MIME
        // multipart whose second part is the file, named by its file name and holding its text.
        EmailManager().sendEmail(app, "With file", "body", "to@localhost", null, null, file.path, notifications)
        val parts = server.receivedMessages[1].content as MimeMultipart
        assertEquals(2, parts.count)
        assertEquals("notes.txt", parts.getBodyPart(1).fileName)
        assertEquals("attached text", parts.getBodyPart(1).content.toString().trim())
    }

    @Test
    fun emailFailureIsNotified() {
        // Port 0 binds a free port, and use() closes the socket again. The connection attempt to
        // that now-closed port is refused, which drives sendEmail into its failure notification.
        val closedPort = ServerSocket(0).use { it.localPort }
        db.emailDao().insertEmailProps(EmailProps("false", "false", "127.0.0.1", closedPort.toString(), "me", "me@localhost", "pw"))
        EmailManager().sendEmail(app, "Sub", "body", "to@localhost", null, null, null, notifications)
        assertEquals("Your Scheduled Email is not delivered to to@localhost.", title(Constants.NOTIFICATION_ID_EMAIL))
    }

    @Test
    fun primaryEmailAndOnlineState() {
        // With no accounts on the device, the result is an empty string, not null.
        assertEquals("", EmailManager().getPrimaryEmail(app))
        val accounts = shadowOf(AccountManager.get(app))
        // Given one account whose name is not an address and one that is, only the address is
        // returned.
        accounts.addAccount(Account("not an address", "com.example"))
        accounts.addAccount(Account("me@x.org", "com.google"))
        assertEquals("me@x.org", EmailManager().getPrimaryEmail(app))

        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // isOnline is true only for a connected active network. A disconnected network and no
        // active network both give false.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        assertTrue(EmailManager().isOnline(app))
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        assertFalse(EmailManager().isOnline(app))
        connectivity.setActiveNetworkInfo(null)
        assertFalse(EmailManager().isOnline(app))
    }

    @Test
    fun smsIsSentOrOpenedInTheMessagingApp() {
        // 30 copies of "hello " make 180 characters. That is over the 160-character single-SMS
        // limit, so the text is sent as two parts, and joining the parts gives back the original.
        val long = "hello ".repeat(30)
        SmsMessageManager().sendSMS(app, long, "555", notifications)
        val sms = shadowOf(SmsManager.getDefault()).lastSentMultipartTextMessageParams
        assertEquals("555" to long, sms.destinationAddress to sms.parts.joinToString(""))
        assertEquals(2, sms.parts.size)
        assertEquals("Your Scheduled SMS has been delivered to 555.", title(Constants.NOTIFICATION_ID_SMS))

        // A null number still posts a notification, but the failure text contains "null".
        SmsMessageManager().sendSMS(app, "hello", null, notifications)
        assertEquals("Your Scheduled SMS is not delivered to null.", title(Constants.NOTIFICATION_ID_SMS))

        // Clearing first means the title checked below can only come from invokeSMSIntent.
        notifications.cancelAll()
        SmsMessageManager().invokeSMSIntent(app, "prefilled", "556", notifications)
        val intent = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW to "sms:556", intent.action to intent.dataString)
        assertEquals("prefilled", intent.getStringExtra("sms_body"))
        // Only a draft is opened, so the notification does not claim delivery.
        assertEquals("Your Scheduled SMS is not delivered to 556.", title(Constants.NOTIFICATION_ID_SMS))
    }

    @Test
    fun withoutTheirAppsTweetsOpenTheWebAndWhatsAppDoesNothing() {
        // No app handles the send intent here, so a web intent is started with its text
        // URL-encoded: the space becomes "+" and "!" becomes "%21". A toast is shown, and no
        // notification is posted.
        TwitterManager().shareTwitter(app, "hi there!", app.packageManager, notifications)
        assertEquals("https://twitter.com/intent/tweet?text=hi+there%21", nextStarted()!!.dataString)
        assertEquals("Twitter app isn't found", ShadowToast.getTextOfLatestToast())
        assertNull(title(Constants.NOTIFICATION_ID_TWITTER))

        // With no WhatsApp app installed, nothing is started and nothing is posted.
        WhatsAppManager().shareWhatsAppMessage(app, "4477", "hi", app.packageManager, notifications)
        assertNull(nextStarted())
        assertNull(title(Constants.NOTIFICATION_ID_WHATSAPP))
    }
}
