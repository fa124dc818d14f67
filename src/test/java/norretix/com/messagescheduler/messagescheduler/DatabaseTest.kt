/*
 * Checks the Room layer against a database that is recreated for each test. It covers insert,
 * select and update round trips with generated ids and Date columns, the due-date query, the
 * message and schedule join, and the email settings row. It also checks the mail session built
 * from stored settings, including a real authenticated send to the loopback SMTP server.
 */
package norretix.com.messagescheduler.messagescheduler

import norretix.com.messagescheduler.messagescheduler.db.EmailProps
import norretix.com.messagescheduler.messagescheduler.db.EmailSession
import norretix.com.messagescheduler.messagescheduler.db.Message
import norretix.com.messagescheduler.messagescheduler.db.MessageSchedule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.util.Date
import javax.mail.Transport
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeMessage

class DatabaseTest : AppTest() {

    @Test
    fun messageAndScheduleRoundTripWithIdsAndDates() {
        val mid = db.messageDao().insertMessage(Message("text", "EMAIL", "subject"))
        // A fixed Date checks the millisecond round trip through Converters.
        val at = Date(1_700_000_000_000)
        db.messageSchedulerDao().insertMessageSchedule(
                MessageSchedule(mid, "to@x.org", "cc@x.org", null, null, at, at, "DAILY", "NOT_SENT"))
        val message = db.messageDao().selectMessagesById(mid)!!
        // Data class equality covers only constructor properties, so the generated mId is checked
        // on its own.
        assertEquals(Message("text", "EMAIL", "subject"), message)
        assertEquals(mid, message.mId)
        val schedule = db.messageSchedulerDao().selectMessageById(mid)
        assertEquals(MessageSchedule(mid, "to@x.org", "cc@x.org", null, null, at, at, "DAILY", "NOT_SENT"), schedule)
        // Both tables start empty, so the first generated sId equals the first mId.
        assertEquals(mid, schedule.sId)

        // Update finds the row by mId, so the id must be set on the new object.
        db.messageDao().updateMessage(Message("changed", "EMAIL", null).apply { mId = mid })
        assertEquals("changed", db.messageDao().selectMessagesById(mid)!!.message)
        assertNull(db.messageDao().selectMessagesById(mid + 1))
    }

    @Test
    fun selectMessageByDateReturnsOnlyDueRowsThatAreNotDeleted() {
        val now = Date()
        val due = schedule("SMS", "due", "1", Date(now.time - 1000))
        val exact = schedule("SMS", "exact", "2", now)
        schedule("SMS", "future", "3", Date(now.time + 1000))
        schedule("SMS", "deleted", "4", Date(now.time - 1000), status = "DEL")
        // The past and exact rows come back in insertion order; the future row does not, and
        // neither does the DEL row even though it is due.
        assertEquals(listOf(due, exact), db.messageSchedulerDao().selectMessageByDate(now).map { it.sId })
    }

    @Test
    fun joinPairsEachScheduleWithItsMessage() {
        schedule("SMS", "first", "1", Date())
        // A null sentTo is stored and joined like any other value.
        schedule("TWITTER", "second", null, Date())
        val rows = db.messageDao().selectMessageAndSchedules()
        assertEquals(listOf("first", "second"), rows.map { it.message.message })
        rows.forEach { assertEquals(it.message.mId, it.messageSchedule.mid) }
    }

    @Test
    fun emailPropsInsertDeleteAllAndSelect() {
        assertNull(db.emailDao().selectEmailProps())
        val props = EmailProps("true", "true", "smtp.x.org", "587", "me", "me@x.org", "pw")
        val id = db.emailDao().insertEmailProps(props)
        val stored = db.emailDao().selectEmailProps()!!
        assertEquals(props, stored)
        // insertEmailProps returns the generated epId.
        assertEquals(id, stored.epId)
        db.emailDao().deleteAllEmailSettings()
        assertNull(db.emailDao().selectEmailProps())
    }

    @Test
    fun emailSessionUsesStoredSettings() {
        // With no stored settings, no session is built.
        assertNull(EmailSession.resetEmailSession(app))
        val server = mailServer()
        val session = EmailSession.resetEmailSession(app)!!
        assertEquals("127.0.0.1", session.getProperty("mail.smtp.host"))
        assertEquals(server.smtp.port.toString(), session.getProperty("mail.smtp.port"))
        // The loopback port is not 465, so SSL stays off.
        assertNull(session.getProperty("mail.smtp.ssl.enable"))
        val mail = MimeMessage(session)
        mail.setFrom(InternetAddress("me@localhost"))
        mail.setRecipients(javax.mail.Message.RecipientType.TO, "to@localhost")
        mail.subject = "authenticated"
        mail.setText("body")
        // Transport.send logs in through the session's Authenticator with the stored user and
        // password, and the server receiving the subject shows the send worked.
        Transport.send(mail)
        assertEquals("authenticated", server.receivedMessages[0].subject)

        db.emailDao().deleteAllEmailSettings()
        db.emailDao().insertEmailProps(EmailProps("true", "true", "smtp.x.org", "465", "me", "me@x.org", "pw"))
        // Port 465 turns on the SSL property.
        assertEquals("true", EmailSession.resetEmailSession(app)!!.getProperty("mail.smtp.ssl.enable"))
    }
}
