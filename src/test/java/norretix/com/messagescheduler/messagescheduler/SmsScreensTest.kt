/*
 * Robolectric tests drive the three SMS screens: the conversation list, a single conversation, and
 * the composer. Each test seeds rows with the store helper from AppTest and builds an activity. It
 * then checks the rendered views, the next started intent, the database, or what the shadow
 * SmsManager recorded as sent. The chat test runs AsyncTasks inline and advances the paused main
 * looper, so that loads and the timed reload run at fixed points.
 */
package norretix.com.messagescheduler.messagescheduler

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.telephony.SmsManager
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import norretix.com.messagescheduler.messagescheduler.activities.MainActivity
import norretix.com.messagescheduler.messagescheduler.adapter.ChatViewHolder
import norretix.com.messagescheduler.messagescheduler.activities.SmsActivity
import norretix.com.messagescheduler.messagescheduler.activities.SmsChatActivity
import norretix.com.messagescheduler.messagescheduler.activities.SmsMessageActivity
import norretix.com.messagescheduler.messagescheduler.models.SMSData
import norretix.com.messagescheduler.messagescheduler.service.ColorGenerator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Date

class SmsScreensTest : AppTest() {
    /**
     * The getter fetches the shadow again on each read, so every assertion sees the latest
     * recorded send.
     */
    private val sms get() = shadowOf(SmsManager.getDefault())

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun conversationsShowOneRowPerNumberNewestFirst() {
        val store = smsStore()
        // In these calls the fourth argument 1 gives an incoming bubble and 2 a sent one, as the
        // chat test asserts; the fifth orders rows by time.
        store.add("1", "555", "hi from 555", "1", "1000")
        store.add("2", "666", "old", "1", "0500")
        store.add("1", "555", "reply", "2", "2000")
        store.add("3", "777", "to 777", "2", "3000")
        // Only 555 has a contact, so the other rows fall back to showing the number as the name.
        contacts().add("Ann", "555")
        val screen = Robolectric.buildActivity(SmsActivity::class.java).setup().get()
        val list = screen.findViewById<ListView>(R.id.sms_list)
        val rows = (0 until list.count).map { list.getItemAtPosition(it) as SMSData }
        // 777 (3000) comes first, then 555 (its latest is 2000), then 666 (0500); two messages on
        // 555 still give one row.
        assertEquals(listOf("777", "555", "666"), rows.map { it.number })
        assertEquals(listOf("777", "Ann", "666"), rows.map { it.name })
        // The 555 row is expected to show "hi from 555", not the later sent "reply".
        assertEquals("hi from 555", rows[1].body)

        // A null convertView makes the adapter inflate a fresh row for index 1, the Ann row.
        val row = list.adapter.getView(1, null, list)
        assertEquals("Ann", row.findViewById<TextView>(R.id.inbox_user).text.toString())
        // Without measure and layout the thumb has zero width and height, and Bitmap.createBitmap
        // rejects zero sizes.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        row.layout(0, 0, 480, row.measuredHeight)
        val thumb = row.findViewById<ImageView>(R.id.inbox_thumb)
        val drawn = Bitmap.createBitmap(thumb.width, thumb.height, Bitmap.Config.ARGB_8888)
        thumb.draw(Canvas(drawn))
        // The pixel at the horizontal centre, one sixth down, must match the colour ColorGenerator
        // picks for this row.
        assertEquals(ColorGenerator.MATERIAL.getColor(rows[1]), drawn.getPixel(thumb.width / 2, thumb.height / 6))
        row.performClick()
        // The !! fails the test if clicking the row started no activity.
        val chat = nextStarted()!!
        assertEquals(SmsChatActivity::class.java.name, chat.component!!.className)
        assertEquals(listOf("Ann", "555", "1"), listOf("name", "address", "thread_id").map { chat.getStringExtra(it) })

        // The floating button opens the composer instead of a chat.
        screen.findViewById<FloatingActionButton>(R.id.fab).performClick()
        assertEquals(SmsMessageActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun conversationShowsBubblesReloadsAndReplies() {
        // Running each AsyncTask on the calling thread makes the conversation load finish before
        // the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        val store = smsStore()
        store.add("1", "555", "hello", "1", "1000")
        store.add("1", "555", "hi back", "2", "2000")
        store.add("2", "666", "other number", "1", "1500")
        val intent = Intent().putExtra("name", "Ann").putExtra("address", "555").putExtra("thread_id", "1")
        val controller = Robolectric.buildActivity(SmsChatActivity::class.java, intent).setup()
        val screen = controller.get()
        // Idling delivers results that were posted back to the main thread.
        ShadowLooper.idleMainLooper()
        val list = screen.findViewById<ListView>(R.id.listView)
        // Only thread 1's two messages appear; the 666 message is left out.
        assertEquals(2, list.count)
        // The adapter renumbers the row's child views, so they are read through the row's holder.
        val received = list.adapter.getView(0, null, list).tag as ChatViewHolder
        assertEquals(View.VISIBLE to View.GONE, received.msgFrom!!.visibility to received.msgYou!!.visibility)
        assertEquals("Ann", received.lblMsgFrom!!.text.toString())
        val sent = list.adapter.getView(1, null, list).tag as ChatViewHolder
        assertEquals(View.GONE to View.VISIBLE, sent.msgFrom!!.visibility to sent.msgYou!!.visibility)
        assertEquals("hi back", sent.txtMsgYou!!.text.toString())

        store.add("1", "555", "news", "1", "3000")
        // Advancing the clock 5 s runs the pending reload, which picks up the row just added.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals(3, screen.findViewById<ListView>(R.id.listView).count)

        val field = screen.findViewById<EditText>(R.id.new_message)
        val send = screen.findViewById<ImageButton>(R.id.send_message)
        sms.clearLastSentMultipartTextMessageParams()
        send.performClick()
        // With an empty field the send button sends nothing.
        assertNull(sms.lastSentMultipartTextMessageParams)
        // "typed reply " is 12 characters; repeated 15 times it gives 180, expected as parts of
        // 153 and 27.
        val reply = "typed reply ".repeat(15)
        field.setText(reply)
        send.performClick()
        assertEquals("555", sms.lastSentMultipartTextMessageParams.destinationAddress)
        assertEquals(listOf(reply.take(153), reply.drop(153)), sms.lastSentMultipartTextMessageParams.parts)
        // A successful send clears the input.
        assertEquals("", field.text.toString())

        // Once the screen is gone, its 5 s reload is no longer pending.
        controller.pause().stop().destroy()
        ShadowLooper.idleMainLooper()
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }

    @Test
    fun composerSendsAtOnceOrSchedules() {
        val screen = Robolectric.buildActivity(SmsMessageActivity::class.java).setup().get()
        val button = screen.findViewById<Button>(R.id.cs_btn_schedule)
        val panel = screen.findViewById<LinearLayout>(R.id.linearLayout3)
        val box = screen.findViewById<CheckBox>(R.id.cs_cb_msg)
        // The schedule panel stays hidden until the checkbox is ticked.
        assertEquals(View.INVISIBLE, panel.visibility)

        button.performClick()
        // With an empty body the click only shows a toast, before any recipient is read.
        assertEquals("Message Can't be empty.", ShadowToast.getTextOfLatestToast())

        screen.findViewById<AutoCompleteTextView>(R.id.sms_et_sentto).setText("555")
        // Four characters repeated 50 times gives 200, which the test expects as two parts that
        // join back to the original.
        val long = "now ".repeat(50)
        screen.findViewById<EditText>(R.id.cs_et_msg).setText(long)
        button.performClick()
        assertEquals("555", sms.lastSentMultipartTextMessageParams.destinationAddress)
        assertEquals(long, sms.lastSentMultipartTextMessageParams.parts.joinToString(""))
        assertEquals(2, sms.lastSentMultipartTextMessageParams.parts.size)
        assertEquals(SmsActivity::class.java.name, nextStarted()!!.component!!.className)
        // An immediate send stores nothing in the schedule tables.
        assertTrue(db.messageDao().selectMessageAndSchedules().isEmpty())

        // Each tick flips both the button label and the panel; the third tick leaves scheduling
        // on.
        box.performClick()
        assertEquals("SCHEDULE MESSAGE" to View.VISIBLE, button.text.toString() to panel.visibility)
        box.performClick()
        assertEquals("SEND MESSAGE" to View.INVISIBLE, button.text.toString() to panel.visibility)
        box.performClick()
        screen.findViewById<RadioButton>(R.id.type_rb_frequency_weekly).performClick()
        // The date and time are set as text, so the screen must parse them back into 2030-01-02
        // 10:15.
        screen.findViewById<TextView>(R.id.cs_tv_dt).text = "2030-01-02"
        screen.findViewById<TextView>(R.id.cs_tv_time).text = "10:15 AM"
        screen.findViewById<EditText>(R.id.cs_et_msg).setText("now")
        button.performClick()
        val row = db.messageDao().selectMessageAndSchedules().single()
        assertEquals("now" to "SMS", row.message.message to row.message.messageType)
        assertEquals(listOf("555", "WEEKLY", "NOT_SENT"), listOf(row.messageSchedule.sentTo, row.messageSchedule.frequency, row.messageSchedule.status))
        // GregorianCalendar months start at 0, so 0 is January, in the default time zone.
        assertEquals(java.util.GregorianCalendar(2030, 0, 2, 10, 15).time, row.messageSchedule.nextSchDateTime)
        // A scheduled message returns to MainActivity, while an immediate send returns to
        // SmsActivity.
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
    }
}
