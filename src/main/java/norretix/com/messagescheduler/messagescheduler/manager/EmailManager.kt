/*
 * Sends one email through JavaMail and posts a notification with the outcome, and adds helpers to
 * find a device account email and to check connectivity. sendEmail reads the stored sender
 * properties from the Room database and builds a MimeMessage on the stored session. It then sets
 * either plain text or, when a file path is given, a multipart body made of the text and the file.
 * After Transport.send, either success or a MessagingException leads to createEmailNotification,
 * which says whether the email was delivered.
 */
package norretix.com.messagescheduler.messagescheduler.manager

import android.accounts.AccountManager
import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import android.util.Patterns

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import javax.activation.CommandMap
import javax.activation.DataHandler
import javax.activation.FileDataSource
import javax.activation.MailcapCommandMap
import javax.mail.Message
import javax.mail.MessagingException
import javax.mail.Transport
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeBodyPart
import javax.mail.internet.MimeMessage
import javax.mail.internet.MimeMultipart

import norretix.com.messagescheduler.messagescheduler.Constants
import norretix.com.messagescheduler.messagescheduler.R
import norretix.com.messagescheduler.messagescheduler.db.AppDatabase
import norretix.com.messagescheduler.messagescheduler.db.EmailSession

class EmailManager {

    fun sendEmail(context: Context, sub: String, msg: String, toEmail: String?, cc: String?, bcc: String?, filepath: String?, notificationManager: NotificationManager): Unit {

        // The !! throws if no email properties row is stored. This runs before the try, so that
        // failure reaches the caller and no notification is posted.
        val props = AppDatabase.getDatabase(context).emailDao().selectEmailProps()!!

        try {
            val session = EmailSession.getEmailSession(context)
            val message: Message = MimeMessage(session)
            message.setFrom(InternetAddress(props.email))
            // InternetAddress.parse reads a comma-separated list, so toEmail may name several
            // recipients. A malformed address throws AddressException, a MessagingException, which
            // the catch below reports as not delivered.
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toEmail))
            if (cc != null)
                message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc))
            if (bcc != null)
                message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc))
            message.setSubject(sub)
            // A null or empty path sends a single text body. Any other value is read as the path
            // of a file to attach.
            if (filepath == null || filepath.isEmpty()) {
                message.setText(msg)
            } else {
                var messageBodyPart = MimeBodyPart()
                messageBodyPart.setText(msg)
                val multipart = MimeMultipart()
                multipart.addBodyPart(messageBodyPart)
                // The variable is reused for the second part, the file, while the text part
                // already added stays in the multipart.
                messageBodyPart = MimeBodyPart()

                val source = FileDataSource(filepath)
                messageBodyPart.setDataHandler(DataHandler(source))
                // Only the file's own name, not its path, is the attachment name the recipient sees.
                messageBodyPart.setFileName(source.name)
                multipart.addBodyPart(messageBodyPart)

                // Registers content handlers in the process-wide default command map before the
                // multipart content is set. The cast throws ClassCastException if the default map
                // is some other CommandMap type.
                val mc = CommandMap.getDefaultCommandMap() as MailcapCommandMap
                mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html")
                mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml")
                mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain")
                mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed")
                mc.addMailcap("message/rfc822;; x-java-content- handler=com.sun.mail.handlers.message_rfc822")

                message.setContent(multipart)
            }
            // Only MessagingException is caught, so any other runtime exception from building or
            // sending goes to the caller with no notification.
            Transport.send(message)
            createEmailNotification(toEmail, context, notificationManager, true)
        } catch (e: MessagingException) {
            createEmailNotification(toEmail, context, notificationManager, false)
        }

    }

    /**
     * Returns the name of the first account, in AccountManager order, whose name matches the email
     * address pattern, or an empty string when none does.
     */
    fun getPrimaryEmail(context: Context): String {
        val emailPattern = Patterns.EMAIL_ADDRESS
        val accounts = AccountManager.get(context).accounts

        for (account in accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                return account.name
            }
        }

        return ""
    }

    /**
     * A true status picks the delivered wording and false the not-delivered wording. A null sentTo
     * shows up as the word null in both texts.
     */
    private fun createEmailNotification(sentTo: String?, context: Context, notificationManager: NotificationManager, status: Boolean) {
        var text = "Your Scheduled Email has been delivered to $sentTo."
        var bigText = "You had a scheduled Email that has been delivered to $sentTo."
        if (!status) {
            text = "Your Scheduled Email is not delivered to $sentTo."
            bigText = "You had a scheduled Email that is not delivered to $sentTo."
        }

        var builder = NotificationCompat.Builder(context, Constants.CHANNEL_ID)
                .setSmallIcon(R.drawable.email)
        var notification= builder.setContentTitle(text)
                .setContentText(text)
                .setStyle(NotificationCompat.BigTextStyle().bigText(bigText))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .build()
        // Because the id is fixed, each new email result replaces the previous email notification
        // instead of adding a second one.
        notificationManager.notify(Constants.NOTIFICATION_ID_EMAIL, notification);
    }

    /**
     * Returns true only when there is an active network and it reports connected;
     * activeNetworkInfo is null when no network is active. The !! throws if the service lookup
     * returns null.
     */
    fun isOnline(context: Context): Boolean {
        val conMgr = ContextCompat.getSystemService(context, ConnectivityManager::class.java)!!
        val networkinfo = conMgr.activeNetworkInfo
        return  networkinfo != null && networkinfo.isConnected
    }
}
