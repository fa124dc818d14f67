/*
 * Opens a WhatsApp chat with a prefilled message and posts a notification that reopens it.
 * shareWhatsAppMessage builds an api.whatsapp.com send link from the recipient and URL-encoded
 * text and targets the com.whatsapp package. Only if an activity resolves does it start WhatsApp
 * and pass the same intent to createWhatsAppNotification, whose PendingIntent relaunches that chat
 * on tap.
 */
package norretix.com.messagescheduler.messagescheduler.manager

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import androidx.core.app.NotificationCompat
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import norretix.com.messagescheduler.messagescheduler.Constants
import norretix.com.messagescheduler.messagescheduler.R

class WhatsAppManager {

    fun shareWhatsAppMessage(context: Context, sentTo:String?, message:String, packManager : PackageManager, notiManager: NotificationManager) {
        val pm = context.getPackageManager()
        val intent = Intent(Intent.ACTION_VIEW)
        try {

            // Only the message is encoded; sentTo is concatenated unchanged. For example, the
            // message "hi there" becomes text=hi+there.
            val url = "https://api.whatsapp.com/send?phone=" + sentTo + "&text=" + urlEncode(
                    message)
            intent.`package` = "com.whatsapp"
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.data = Uri.parse(url)
            // resolveActivity returns null when nothing in com.whatsapp handles the link, and then
            // nothing is launched or notified.
            if (intent.resolveActivity(pm) != null) {
                context.startActivity(intent)
                createWhatsAppNotification(sentTo, context, notiManager, intent)
            }
        } catch (e: Exception) {
            // Any failure while building or launching is printed and swallowed, so callers get no
            // signal.
            e.printStackTrace()
        }
    }

    private fun createWhatsAppNotification(
            sentTo: String?,
            context: Context,
            notificationManager: NotificationManager,
            intent: Intent
    ) {
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, 0)
        // Every call posts under the fixed NOTIFICATION_ID_WHATSAPP, so a newer approval notice
        // replaces the earlier one instead of stacking.
        val builder = NotificationCompat.Builder(context, Constants.CHANNEL_ID)
                .setSmallIcon(R.drawable.whatsapp)
                .setContentTitle("WhatsApp Message needs Approval")
                .setContentText("WhatsApp Needs approval to send message to $sentTo")
                .setContentIntent(pendingIntent)
                .setStyle(
                        NotificationCompat.BigTextStyle()
                                .bigText(
                                        "There is a WhatsApp message, waiting for your approval to send to $sentTo. Please click on this message to go to WhatsApp"
                                )
                )
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        // notificationId is a unique int for each notification that you must define
        notificationManager.notify(Constants.NOTIFICATION_ID_WHATSAPP, builder.build())
    }

    private fun urlEncode(input: String): String {
        return try {
            URLEncoder.encode(input, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            // If UTF-8 were missing, the chat would open with empty text rather than failing.
            Log.wtf(ContentValues.TAG, "UTF-8 should always be supported", e)
            ""
        }
    }
}
