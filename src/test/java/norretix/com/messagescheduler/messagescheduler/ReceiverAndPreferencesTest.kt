/*
 * Checks the manifest and the stored preference. queryBroadcastReceivers must find exactly one
 * receiver each for incoming SMS and for MMS push. SMSBroadcastReceiver must parse a PDU into
 * sender and body, and give empty strings when the pdus array is empty. PreferencesManager's
 * default-handler answer must persist across instances until it is reset.
 */
package norretix.com.messagescheduler.messagescheduler

import android.content.Intent
import norretix.com.messagescheduler.messagescheduler.manager.PreferencesManager
import norretix.com.messagescheduler.messagescheduler.receiver.MMSBroadcastReceiver
import norretix.com.messagescheduler.messagescheduler.receiver.SMSBroadcastReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ReceiverAndPreferencesTest : AppTest() {

    /**
     * Lists the names of the receivers whose manifest filters match the intent.
     */
    private fun receivers(intent: Intent) = app.packageManager.queryBroadcastReceivers(intent, 0).map { it.activityInfo.name }

    @Test
    fun incomingSmsGivesSenderAndBody() {
        assertEquals(listOf(SMSBroadcastReceiver::class.java.name), receivers(Intent("android.provider.Telephony.SMS_RECEIVED")))
        // An SMS-DELIVER PDU from +31641600986 that reads "How are you?".
        val pdu = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07"
                .chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        // pdus holds an array with one byte array per PDU. format tells the platform parser which
        // PDU encoding to read.
        val intent = Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", arrayOf<Any>(pdu)).putExtra("format", "3gpp")
        assertEquals("+31641600986" to "How are you?", SMSBroadcastReceiver().getSMSContent(intent))
        // Only checks that onReceive runs on this intent without throwing.
        SMSBroadcastReceiver().onReceive(app, intent)

        val empty = Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", arrayOf<Any>())
        // An empty pdus array gives a pair of empty strings, not an exception.
        assertEquals("" to "", SMSBroadcastReceiver().getSMSContent(empty))
    }

    @Test
    fun mmsReceiverIsRegisteredForTheDefaultSmsRole() {
        // MMS arrives as a push with this MIME type, and exactly one receiver must accept it.
        val push = Intent("android.provider.Telephony.WAP_PUSH_DELIVER").setType("application/vnd.wap.mms-message")
        assertEquals(listOf(MMSBroadcastReceiver::class.java.name), receivers(push))
    }

    @Test
    fun defaultHandlerChoiceIsKeptUntilReset() {
        // Storing even false counts as answered. A fresh PreferencesManager sees the same value,
        // so the answer is kept in the app's stored preferences, not in the instance.
        val preferences = PreferencesManager(app)
        assertFalse(preferences.isDefaultHandlerSet())
        preferences.setDefaultHandler(false)
        assertTrue(PreferencesManager(app).isDefaultHandlerSet())
        preferences.resetDefaultHandler()
        assertFalse(PreferencesManager(app).isDefaultHandlerSet())
    }
}
