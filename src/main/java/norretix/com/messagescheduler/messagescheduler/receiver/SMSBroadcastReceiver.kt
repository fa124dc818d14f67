/*
 * Extracts the sender and full text of an incoming SMS broadcast. onReceive hands its intent to
 * getSMSContent, which reads the raw PDU array from the extras, decodes it with the API suited to
 * the Android version and returns a sender/body pair.
 */
package norretix.com.messagescheduler.messagescheduler.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Telephony
import android.telephony.SmsMessage

class SMSBroadcastReceiver : BroadcastReceiver() {

    private var mIntent: Intent? = null
    private val ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED"

    override fun onReceive(context: Context, intent: Intent) {
        val (sender, message) = getSMSContent(intent)
    }

    fun getSMSContent(intent: Intent):Pair<String,String> {
        val bundle = intent.extras
        // Extras must exist and hold a "pdus" array, or the !! or the cast throws.
        val pdus = bundle!!.get("pdus") as Array<*>

        if (pdus.isNotEmpty()) {
            val sms:SmsMessage
            val message: String
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val smsArray = Telephony.Sms.Intents.getMessagesFromIntent(intent)
                // The sender comes from the first part; the body joins all parts of a multipart
                // message.
                sms = smsArray[0]
                message = smsArray.joinToString("") { it.getDisplayMessageBody() }
            } else {
                // Below KitKat only the first PDU is decoded, so a multipart message yields just
                // its first part.
                sms = SmsMessage.createFromPdu(pdus[0] as ByteArray)
                message = sms.getDisplayMessageBody()
            }
            val sender = sms.getDisplayOriginatingAddress()
            return Pair(sender, message)
        }
        // An empty PDU array gives two empty strings.
        return Pair("","")
    }
}
