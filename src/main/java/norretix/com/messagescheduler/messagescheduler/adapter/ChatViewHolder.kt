/*
 * Holds the child views of one item_chat row so ChatAdapter can look them up once and reuse them
 * when the row is recycled.
 */
package norretix.com.messagescheduler.messagescheduler.adapter

import android.widget.LinearLayout
import android.widget.TextView

class ChatViewHolder {

    var txtMsgYou: TextView? = null
    var lblMsgYou: TextView? = null
    var timeMsgYou: TextView? = null
    var lblMsgFrom: TextView? = null
    var timeMsgFrom: TextView? = null
    var txtMsgFrom: TextView? = null
    var msgFrom: LinearLayout? = null
    var msgYou: LinearLayout? = null
}
