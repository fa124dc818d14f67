/*
 * Shows the conversation list. Each SMSData row gets its name, message body, time and a round
 * avatar with one letter, and tapping a row opens SmsChatActivity for that conversation. A fresh
 * item_sms view is inflated on every getView call, so convertView is never reused and no holder is
 * kept.
 */
package norretix.com.messagescheduler.messagescheduler.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import norretix.com.messagescheduler.messagescheduler.R
import norretix.com.messagescheduler.messagescheduler.activities.SmsChatActivity
import norretix.com.messagescheduler.messagescheduler.models.SMSData
import norretix.com.messagescheduler.messagescheduler.service.ColorGenerator
import norretix.com.messagescheduler.messagescheduler.service.TextDrawable

class SmsAdapter(internal val context: Context, private val smsList: List<SMSData>) : ArrayAdapter<SMSData>(context, R.layout.item_sms, smsList) {
    var loader: ProgressBar? = null

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val v: View
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        v = inflater.inflate(R.layout.item_sms, parent, false)
        val thumbNail = v.findViewById<ImageView>(R.id.inbox_thumb)
        val userName = v.findViewById<TextView>(R.id.inbox_user)
        val msgBody = v.findViewById<TextView>(R.id.inbox_msg)
        val date = v.findViewById<TextView>(R.id.inbox_date)

        userName.text = smsList[position].name
        msgBody.text = smsList[position].body
        date.text = smsList[position].time

        // Round thumbnail showing the first character of the name
        val drawable = TextDrawable.builder().buildRound(
                Character.toString(
                        smsList[position].name!!.replace("+", "")[0]
                ),
                ColorGenerator.MATERIAL.getColor(getItem(position))
        )
        thumbNail.setImageDrawable(drawable)

        v.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The chat screen receives the contact name, the number under the key "address",
                // and the thread id, and opens for that thread.
                val intent = Intent(context, SmsChatActivity::class.java)
                intent.putExtra("name", smsList[position].name)
                intent.putExtra("address", smsList[position].number)
                intent.putExtra("thread_id", smsList[position].thread_id)
                context.startActivity(intent)
            }
        })

        return v
    }
}
