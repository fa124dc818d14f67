/*
 * Base class for the Robolectric tests. It gives each test the application and its database,
 * registers a fake SMS system service, and resets the database and email-session singletons by
 * reflection before and after each test. Helpers store a message with its schedule, start a
 * loopback SMTP server with settings that point at it, install the SMS and contacts content
 * providers, and read the next activity the application started.
 */
package norretix.com.messagescheduler.messagescheduler

import android.app.Application
import android.content.Intent
import android.os.Binder
import org.robolectric.RuntimeEnvironment
import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.ServerSetupTest
import norretix.com.messagescheduler.messagescheduler.db.AppDatabase
import norretix.com.messagescheduler.messagescheduler.db.EmailProps
import norretix.com.messagescheduler.messagescheduler.db.EmailSession
import norretix.com.messagescheduler.messagescheduler.db.Message
import norretix.com.messagescheduler.messagescheduler.db.MessageSchedule
import norretix.com.messagescheduler.messagescheduler.service.MessageStatus
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.util.ReflectionHelpers
import com.android.internal.telephony.ISms
import java.util.Date

/**
 * Every test gets a new Robolectric application, so the app's singletons are cleared around it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * A getter, so each access returns the application of the running test.
     */
    val app: Application get() = RuntimeEnvironment.getApplication()
    val db: AppDatabase get() = AppDatabase.getDatabase(app)

    private var mailServer: GreenMail? = null

    /** The phone's SMS service, which SmsManager asks for the subscription when it splits a text. */
    class SmsService {
        fun asBinder() = Binder()
        fun getPreferredSmsSubscription() = 1
    }

    @Before
    fun smsService() {
        // Registers the proxy as the "isms" service; ISms calls are forwarded to the SmsService
        // methods with the same name.
        ShadowServiceManager.addBinderService("isms", ISms::class.java, ReflectionHelpers.createDelegatingProxy(ISms::class.java, SmsService()))
    }

    /**
     * Running before as well as after means each test starts clean even if singletons were left
     * behind by code outside these hooks.
     */
    @Before
    @After
    fun resetSingletons() {
        mailServer?.stop()
        mailServer = null
        // Closing and clearing INSTANCE makes the next getDatabase build a new database on the
        // current application.
        val instance = AppDatabase::class.java.getDeclaredField("INSTANCE")
        instance.isAccessible = true
        (instance.get(null) as AppDatabase?)?.close()
        instance.set(null, null)
        // Clearing the cached session makes the next getEmailSession read the stored settings
        // again.
        val session = EmailSession::class.java.getDeclaredField("session")
        session.isAccessible = true
        session.set(EmailSession, null)
    }

    /** Stores a message and its schedule, as the create screens do, and returns the schedule id. */
    fun schedule(type: String, text: String, sentTo: String?, at: Date, frequency: String = "ONCE",
                 subject: String? = null, cc: String? = null, status: String = MessageStatus.NOT_SENT.toString()): Long {
        val mid = db.messageDao().insertMessage(Message(text, type, subject))
        db.messageSchedulerDao().insertMessageSchedule(
                MessageSchedule(mid, sentTo, cc, null, null, at, at, frequency, status))
        // Takes the newest sId from the last join row, which holds only while the join returns
        // rows in insertion order.
        return db.messageDao().selectMessageAndSchedules().last().messageSchedule.sId
    }

    /** Starts an SMTP server on loopback and stores email settings that point at it. */
    fun mailServer(): GreenMail {
        // dynamicPort takes a free port; the stored settings below use that port and the login set
        // on the next lines.
        val server = GreenMail(ServerSetupTest.SMTP.dynamicPort())
        server.start()
        server.setUser("me@localhost", "me", "secret")
        mailServer = server
        db.emailDao().insertEmailProps(EmailProps("true", "true", "127.0.0.1",
                server.smtp.port.toString(), "me", "me@localhost", "secret"))
        return server
    }

    fun smsStore(): SmsStore = Robolectric.setupContentProvider(SmsStore::class.java, "sms")

    fun contacts(): ContactsStore {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS)
        return Robolectric.setupContentProvider(ContactsStore::class.java, "com.android.contacts")
    }

    /**
     * Pops the next started activity intent, or returns null when none is left.
     */
    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity
}
