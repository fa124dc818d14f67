package norretix.com.messagescheduler.messagescheduler.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The stored SMTP settings; the settings dialog keeps one row.
 */
@Entity
data class EmailProps(
        val smtpAuth: String,
        val smtpStartTtlsEnable: String,
        val smtpHost: String,
        val smtpPort: String,
        val userName: String,
        val email: String,
        val password: String
) {
    /**
     * Outside the constructor, so equals ignores the id and a stored row equals an unsaved one
     * with the same fields.
     */
    @PrimaryKey(autoGenerate = true)
    var epId: Long = 0
}
