/*
 * Delivers a scheduled SMS either directly through SmsManager or by opening the messaging app with
 * a prefilled draft, then posts a notification with the outcome. sendSMS passes no sent or
 * delivery intents, so reporting delivered only means the send call did not throw. Both paths
 * notify under one fixed id, so the latest SMS result replaces the earlier one.
 */
package norretix.com.messagescheduler.messagescheduler.manager

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.telephony.SmsManager

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import norretix.com.messagescheduler.messagescheduler.Constants
import norretix.com.messagescheduler.messagescheduler.R

class SmsMessageManager {
    // Function to send sms no matter what default app is
    fun sendSMS(context: Context, msg: String, phoneNo: String?, notificationManager: NotificationManager) {
        // Sending sms.
        try {
            val smsManager = SmsManager.getDefault()
            // divideMessage splits text longer than one SMS into parts; for example, text over the
            // single-message limit gives two or more parts, which are sent as one multipart
            // message.
            smsManager.sendMultipartTextMessage(phoneNo, null, smsManager.divideMessage(msg), null, null)
            createSMSNotification(phoneNo, context, notificationManager, true)
        } catch (e: Exception) {
            // Any exception counts as not delivered, for example a SecurityException when SEND_SMS
            // is not granted or an IllegalArgumentException for an empty number.
            createSMSNotification(phoneNo, context, notificationManager, false)
        }
    }

    // Opens the messaging app with the message prefilled
    fun invokeSMSIntent(context: Context, msg: String, phoneNo: String?, notificationManager: NotificationManager) {
        // The number goes straight into the sms: URI, so a null phoneNo becomes the text
        // "sms:null".
        val smsIntent = Intent(Intent.ACTION_VIEW, Uri.parse("sms:$phoneNo"))
        smsIntent.putExtra("sms_body", msg)
        // NEW_TASK is required because the context passed in need not be an Activity.
        smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ContextCompat.startActivity(context, smsIntent, null)
        // Nothing is sent until the user sends the draft, so the notification says it is not
        // delivered yet.
        createSMSNotification(phoneNo, context, notificationManager, false)
    }

    /**
     * Builds the same notification shape as the email one, with SMS wording and icon. A true
     * status picks the delivered texts and false the not-delivered texts.
     */
    private fun createSMSNotification(sentTo: String?, context: Context, notificationManager: NotificationManager, status: Boolean) {
        var text = "Your Scheduled SMS has been delivered to $sentTo."
        var bigText = "You had a SMS scheduled that has been sent to $sentTo."
        if (!status) {
            text = "Your Scheduled SMS is not delivered to $sentTo."
            bigText = "You had a SMS scheduled that is not delivered to $sentTo."
        }

        var builder = NotificationCompat.Builder(context, Constants.CHANNEL_ID)
                .setSmallIcon(R.drawable.sms)
        var notification= builder.setContentTitle(text)
                .setContentText(text)
                .setStyle(NotificationCompat.BigTextStyle().bigText(bigText))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .build()
        notificationManager.notify(Constants.NOTIFICATION_ID_SMS, notification);
    }

}
