/*
 * Shows one SMS conversation for the address passed in the launching intent and sends replies to
 * it. On creation the activity reads inbox and sent rows for that address into tmpList. It then
 * schedules a Runnable that starts a LoadSms task every 5000 ms. Each task clears tmpList, refills
 * it on a background thread, and back on the UI thread copies it into listSms and rebuilds the
 * ListView adapter if the contents differ. onDestroy removes the pending Runnable so the reloads
 * stop.
 */
package norretix.com.messagescheduler.messagescheduler.activities

import android.database.Cursor
import android.database.MergeCursor
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.telephony.SmsManager
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import norretix.com.messagescheduler.messagescheduler.R
import norretix.com.messagescheduler.messagescheduler.adapter.ChatAdapter
import norretix.com.messagescheduler.messagescheduler.models.SMSData

class SmsChatActivity : CommonActivity() {
    lateinit var name: String
    lateinit var address: String
    private var t: Thread? = null
    private var thread_id_main = 0
    private val handler = Handler()
    private lateinit var loadsmsTask: LoadSms
    private var smsList = ArrayList<HashMap<String, String>>()
    private var listSms = ArrayList<SMSData>()
    private var adapter: ChatAdapter? = null
    private var customList = ArrayList<SMSData>()
    private var tmpList = ArrayList<SMSData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms_chat)
        val toolbar = findViewById<Toolbar>(R.id.my_toolbar)
        setSupportActionBar(toolbar)


        name = intent.getStringExtra("name")
        address = intent.getStringExtra("address")
        // parseInt throws NumberFormatException if the extra is missing or not numeric.
        thread_id_main = Integer.parseInt(intent.getStringExtra("thread_id"))


        startLoadingSms()

        val newMessage = findViewById<EditText>(R.id.new_message)
        val sendMessage = findViewById<ImageButton>(R.id.send_message)
        sendMessage.setOnClickListener {
            val sms = newMessage.getText().toString()
            // Empty input is ignored, so pressing send with nothing typed does nothing.
            if (sms.length > 0) {
                newMessage.setText("Sending....")
                newMessage.setEnabled(false)
                try {
                    val smsManager = SmsManager.getDefault()
                    // divideMessage splits long text into parts that each fit one SMS. No sent or
                    // delivery intents are given, so reaching the next line only means the call
                    // did not throw.
                    smsManager.sendMultipartTextMessage(address, null, smsManager.divideMessage(sms), null, null)
                    newMessage.setText("")
                    newMessage.setEnabled(true)
                    // The list shown here is listSms as last loaded, so the new message appears
                    // only once a later periodic load reads it from the sent box.
                    customList.clear()
                    customList.addAll(listSms)
                    adapter = ChatAdapter(this,customList)
                    val  list = findViewById<ListView>(R.id.listView)
                    list.adapter = adapter
                } catch (e: Exception) {
                    // On failure the typed text is put back so the user can retry.
                    Toast.makeText(this, "Message can't be send at this time", Toast.LENGTH_SHORT).show()
                    newMessage.setText(sms)
                    newMessage.setEnabled(true)
                }

            }
        }
    }

    private fun getMessagesByPhone() {

        try {
            val inbox = Uri.parse("content://sms/inbox")
            val c = contentResolver.query(inbox, null, "address=?", arrayOf(address), null)
            val sent = Uri.parse("content://sms/sent")
            val c1 = contentResolver.query(sent, null, "address=?", arrayOf(address), null)
            // MergeCursor yields all inbox rows and then all sent rows, so rows are not in time
            // order until the sort below.
            val c2 = MergeCursor(arrayOf<Cursor>(c, c1))
            val list = ArrayList<SMSData>()

            if (c2.moveToFirst()) {

                val length = c2.count
                for (i in 0 until length) {

                    val number = c2.getString(c2.getColumnIndexOrThrow("address"))
                    // Keeps only rows whose address is an exact string match.
                    if (number == address) {
                        val sms = SMSData()
                        sms.number = c2.getString(c2.getColumnIndexOrThrow("address")).toString()
                        sms.body = c2.getString(c2.getColumnIndexOrThrow("body")).toString()
                        sms.type = c2.getString(c2.getColumnIndexOrThrow("type")) // this is inbox or outbox
                        sms.timestamp = c2.getString(c2.getColumnIndexOrThrow("date"))
                        sms.time = converToTime(sms.timestamp!!)
                        sms.id = c2.getString(c2.getColumnIndexOrThrow("_id"))
                        sms.thread_id = c2.getString(c2.getColumnIndexOrThrow("thread_id"))
                        sms.name = name
                        list.add(sms)
                    }
                    c2.moveToNext()
                }
                // timestamp is a String, so the sort is lexicographic: "999" sorts after "1000".
                // It matches numeric order only while all dates have the same digit count.
                val mlist = list.sortedWith(compareBy({it.timestamp}))
                // tmpList is refilled only when at least one row exists; otherwise it stays as
                // onPreExecute cleared it.
                tmpList.clear()
                tmpList.addAll(mlist)

            }


            c2.close()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }

    }



    fun startLoadingSms(){
        val r = object: Runnable {
            override  fun run() {
                loadsmsTask = LoadSms()
                loadsmsTask.execute()
                // Reposting itself makes the reload repeat every 5000 ms until onDestroy removes
                // it.
                handler.postDelayed(this, 5000)
            }
        }
        getMessagesByPhone()
        val mlist = tmpList.sortedWith(compareBy {it.timestamp })
         // This adapter is not attached to the ListView; the list first gets an adapter in
         // onPostExecute.
         adapter = ChatAdapter(this,mlist)
        // A delay of 0 runs the first reload on the next pass of the main looper.
        handler.postDelayed(r, 0)
    }

    override fun onDestroy() {
        // Stops the periodic reload, so it no longer holds this activity.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    inner class LoadSms : AsyncTask<String, Void, String>() {
        override fun onPreExecute() {
            super.onPreExecute()
            // Runs on the UI thread before doInBackground refills the same list.
            tmpList.clear()
        }

        override fun doInBackground(vararg args: String): String {
            getMessagesByPhone()
            return ""
        }


        override fun onPostExecute(result: String) {
            // ArrayList != compares size and then each element with SMSData.equals. The adapter is
            // rebuilt only when that reports a difference.
            if (tmpList != listSms) {
                    listSms.clear()
                    listSms.addAll(tmpList)


                adapter = ChatAdapter(this@SmsChatActivity,listSms)
                    val  list = findViewById<ListView>(R.id.listView)
                    list.adapter = adapter

            }
        }
    }



}
