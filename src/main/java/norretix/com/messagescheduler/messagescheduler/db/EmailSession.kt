package norretix.com.messagescheduler.messagescheduler.db

import android.content.Context

import java.util.Properties

import javax.mail.Authenticator
import javax.mail.PasswordAuthentication
import javax.mail.Session

/**
 * Keeps the mail session built from the stored email settings. Building it makes no network call.
 */
object EmailSession {
    /**
     * Cached until resetEmailSession runs, so a settings change takes effect only after a reset.
     * While null, every getEmailSession queries the database again.
     */
    private var session: Session? = null

    fun getEmailSession(context: Context): Session? {
        return session ?: resetEmailSession(context)
    }

    /**
     * Rebuilds the session from the stored settings; null when none are stored.
     */
    fun resetEmailSession(context: Context): Session? {
        val props = AppDatabase.getDatabase(context).emailDao().selectEmailProps()
        // No stored settings also clears any earlier session.
        session = if (props == null) null else buildSession(props)
        return session
    }

    private fun buildSession(props: EmailProps): Session {
        val properties = Properties()
        properties["mail.smtp.auth"] = props.smtpAuth
        properties["mail.smtp.starttls.enable"] = props.smtpStartTtlsEnable
        properties["mail.smtp.host"] = props.smtpHost
        properties["mail.smtp.port"] = props.smtpPort
        // Port 465 speaks SMTP over SSL from the first byte.
        if (props.smtpPort == "465") {
            properties["mail.smtp.ssl.enable"] = "true"
        }
        // The Authenticator returns the credentials of the props this session was built from.
        return Session.getInstance(properties, object : Authenticator() {
            override fun getPasswordAuthentication(): PasswordAuthentication {
                return PasswordAuthentication(props.userName, props.password)
            }
        })
    }
}
