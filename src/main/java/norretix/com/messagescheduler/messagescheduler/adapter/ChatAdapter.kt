/*
 * Binds the messages of one conversation to a list, one chat bubble per SMSData. Each item_chat
 * row holds both an incoming and an outgoing bubble, and getView fills one and hides the other.
 * Child views are looked up once, cached in a ChatViewHolder kept in the row's tag, and reused
 * when a convertView comes back.
 */
package norretix.com.messagescheduler.messagescheduler.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView

import norretix.com.messagescheduler.messagescheduler.R
import norretix.com.messagescheduler.messagescheduler.models.SMSData

class ChatAdapter(internal val context: Context, private val smsList: List<SMSData>) : ArrayAdapter<SMSData>(context, R.layout.item_sms, smsList) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val view: View
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val holder: ChatViewHolder
        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // children cached. Otherwise the holder saved in the tag when the row was created is
        // reused.
        if (convertView == null) {
            holder = ChatViewHolder()
            view = inflater.inflate(R.layout.item_chat, parent, false)
            holder.txtMsgYou = view.findViewById<TextView>(R.id.txtMsgYou)
            holder.lblMsgYou = view.findViewById<TextView>(R.id.lblMsgYou)
            holder.timeMsgYou = view.findViewById<TextView>(R.id.timeMsgYou)
            holder.lblMsgFrom = view.findViewById<TextView>(R.id.lblMsgFrom)
            holder.timeMsgFrom = view.findViewById<TextView>(R.id.timeMsgFrom)
            holder.txtMsgFrom = view.findViewById<TextView>(R.id.txtMsgFrom)
            holder.msgFrom = view.findViewById<LinearLayout>(R.id.msgFrom)
            holder.msgYou = view.findViewById<LinearLayout>(R.id.msgYou)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ChatViewHolder
        }

        // Each child's id is overwritten with the row position, so these views no longer carry
        // their layout ids and are reached only through the holder.
        holder.txtMsgYou!!.id = position
        holder.lblMsgYou!!.id = position
        holder.timeMsgYou!!.id = position
        holder.lblMsgFrom!!.id = position
        holder.timeMsgFrom!!.id = position
        holder.txtMsgFrom!!.id = position
        holder.msgFrom!!.id = position
        holder.msgYou!!.id = position
        val sms = smsList[position]

        try {
            // Only the exact string "1" counts as received; every other type is drawn as the
            // user's own message.
            if (sms.type.equals("1", ignoreCase = false)) {
                //msg from
                holder.lblMsgFrom!!.text = sms.name
                holder.txtMsgFrom!!.text = sms.body
                holder.timeMsgFrom!!.text = sms.time
                // Both visibilities are set each time because a recycled row may still show the
                // other bubble.
                holder.msgFrom!!.visibility = View.VISIBLE
                holder.msgYou!!.visibility = View.GONE
            } else {
                //msg you
                holder.lblMsgYou!!.text = "You"
                holder.txtMsgYou!!.text = sms.body
                holder.timeMsgYou!!.text = sms.time
                holder.msgFrom!!.visibility = View.GONE
                holder.msgYou!!.visibility = View.VISIBLE
            }
        } catch(e:Exception){

        }


        return view
    }

}
