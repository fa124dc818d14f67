/*
 * Room entity for a message's text, type name and optional subject; mId is generated on insert.
 */
package norretix.com.messagescheduler.messagescheduler.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Message(
        val message: String,
        val messageType: String,
        val messgeSubject: String?
) {
    @PrimaryKey(autoGenerate = true)
    var mId: Long = 0
}
