/*
 * Holds app-wide shared formatters and keys. The date and time formats turn Calendar values into
 * label text and also parse that text back, so each pattern must stay the same for display and
 * parsing.
 */
package norretix.com.messagescheduler.messagescheduler

import java.text.SimpleDateFormat

object Constants {
    /**
     * The three format objects are single shared instances, used by every caller.
     */
    @JvmField
    val dateFormat = SimpleDateFormat("yyyy-MM-dd")
    @JvmField
    val timeFormat = SimpleDateFormat("HH:mm a")
    @JvmField
    val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm a")
    @JvmStatic
    val INTENT_MESSAGE_ID = "message_id"
    @JvmStatic
    val INTENT_MESSAGE_SCHEDULE_ID = "schedule_id"
    @JvmStatic
    val INTENT_SHOW_DASHBOARD = "show_dashboard"
    @JvmStatic
    val CHANNEL_ID = "test_ID"
    @JvmStatic
    val PERMISSIONS_REQUEST_READ_CONTACTS = 100
    @JvmStatic
    val NOTIFICATION_ID_SMS = 1
    @JvmStatic
    val NOTIFICATION_ID_EMAIL = 2
    @JvmStatic
    val NOTIFICATION_ID_TWITTER = 3
    @JvmStatic
    val NOTIFICATION_ID_WHATSAPP = 4
}
