/*
 * Declares a BroadcastReceiver subclass whose overridden onReceive is the callback Android invokes
 * for each matching broadcast delivered.
 */
package norretix.com.messagescheduler.messagescheduler.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class MMSBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        TODO("MMSBroadcastReceiver.onReceive() is not implemented")
    }

}
