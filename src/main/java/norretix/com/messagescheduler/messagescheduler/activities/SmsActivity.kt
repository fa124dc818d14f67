/*
 * Builds a conversation list from the device's SMS store. Inbox and sent rows are read and merged,
 * reduced to one entry per address, labelled with a contact name where one is found, and shown
 * newest first. The floating button replaces this screen with the SMS scheduling form.
 * getDisplayName runs once for each kept address and falls back to the raw number whenever
 * contacts cannot be read.
 */
package norretix.com.messagescheduler.messagescheduler.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MergeCursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.widget.ListView
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar

import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.util.ArrayList

import norretix.com.messagescheduler.messagescheduler.Constants
import norretix.com.messagescheduler.messagescheduler.R
import norretix.com.messagescheduler.messagescheduler.adapter.SmsAdapter
import norretix.com.messagescheduler.messagescheduler.models.SMSData

class SmsActivity : CommonActivity() {
    lateinit var loader: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms)
        val toolbar: Toolbar = findViewById(R.id.my_toolbar)
        setSupportActionBar(toolbar)

        val messageArr: ArrayList<SMSData> = ArrayList()

        // The selection text closes the provider's parentheses early so that a GROUP BY thread_id
        // clause is added, grouping the rows that have an address by thread.
        val smsInboxCursor = contentResolver.query(
            Uri.parse("content://sms/inbox"),
            null,
            "address IS NOT NULL) GROUP BY (thread_id",
            null,
            null
        )
        val smsSentCursor = contentResolver.query(
            Uri.parse("content://sms/sent"),
            null,
            "address IS NOT NULL) GROUP BY (thread_id",
            null,
            null
        )

        // Inbox rows come first in the merged cursor, so when an address appears in both, the
        // inbox row is the one kept below.
        val allItems = arrayOf(smsInboxCursor, smsSentCursor)

        var cursor = MergeCursor(allItems);

        // One entry per phone number
        val phoneListArr = ArrayList<String?>();
        // A number already in phoneListArr is skipped, so each address yields one entry taken from
        // its first row; moveToNext runs for every row either way.
        if (cursor.moveToFirst()) {
            val count = cursor.getCount()
            for (i in 0 until count) {
                val smsObj = SMSData()
                smsObj.number = cursor.getString(cursor.getColumnIndexOrThrow("address")).toString()
                if (!phoneListArr.contains(smsObj.number)) {
                    phoneListArr.add(smsObj.number)

                    smsObj.body = cursor.getString(cursor.getColumnIndexOrThrow("body")).toString()
                    smsObj.type = cursor.getString(cursor.getColumnIndexOrThrow("type"))
                    smsObj.timestamp = cursor.getString(cursor.getColumnIndexOrThrow("date"))
                    smsObj.time = converToTime(smsObj.timestamp.toString())
                    smsObj.id = cursor.getString(cursor.getColumnIndexOrThrow("_id"))
                    smsObj.thread_id = cursor.getString(cursor.getColumnIndexOrThrow("thread_id"))
                    smsObj.name = getDisplayName(smsObj.number.toString())

                    messageArr.add(smsObj)
                }
                cursor.moveToNext()
            }
        }

        cursor.close()
        // Sorting by timestamp and then reversing puts the newest conversation at the top.
        val sortedMessageArr =
            messageArr.sortedBy(SMSData::timestamp).reversed()

        val adapter = SmsAdapter(this, sortedMessageArr);
        val smsList = findViewById<ListView>(R.id.sms_list)
        smsList.adapter = adapter

        //Floating action button which scheduling sms
        val fab: FloatingActionButton = findViewById(R.id.fab)
        fab.setOnClickListener {
            //Navigate to sms scheduler component
            val intent: Intent = Intent(this, SmsMessageActivity::class.java);
            // Finishing first means pressing back from the scheduling form does not return to this
            // list.
            this.finish()
            this.overridePendingTransition(R.anim.hold, R.anim.fade_out)
            startActivity(intent)
            overridePendingTransition(R.anim.hold, R.anim.fade_in)
        }

    }

    private fun getDisplayName(
        phoneNo: String
    ): String {
        // From Android M on, contacts access is a runtime permission; the grant arrives later in a
        // callback, so without it this call returns the number itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), Constants.PERMISSIONS_REQUEST_READ_CONTACTS)
                //After this point you wait for callback in onRequestPermissionsResult(int, String[], int[])
                return phoneNo;
            }
        }

        // PhoneLookup matches the encoded number against stored contact numbers, and the first
        // match's display name is used.
        val uri: Uri = Uri.withAppendedPath(
            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
            Uri.encode(phoneNo)
        )
        val cols = arrayOf(
            ContactsContract.PhoneLookup.DISPLAY_NAME
        )
        // query time
        val cursor: Cursor? = contentResolver.query(uri, cols, null, null, null)

        // A null cursor or an empty result falls through to returning the number, and finally
        // closes the cursor even on the early return.
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                }
            } finally {
                cursor.close();
            }
        }
        return phoneNo;
    }
}
