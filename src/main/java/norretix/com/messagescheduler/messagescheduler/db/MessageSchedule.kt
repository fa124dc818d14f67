/*
 * Room entity for one scheduled message: its recipients, optional file path, first and next send
 * times, frequency and status, with rows keyed by sId.
 */
package norretix.com.messagescheduler.messagescheduler.db

import androidx.room.Entity

import java.util.Date

@Entity(primaryKeys = ["sId"])
data class MessageSchedule(
        val mid: Long,
        val sentTo: String?,
        val cc: String?,
        val bcc: String?,
        val filePath: String?,
        val initSchDateTime: Date?,
        var nextSchDateTime: Date?,
        val frequency: String,
        var status: String
) {
    /**
     * Primary key, declared outside the constructor, so Room sets it after it builds the object;
     * it starts at 0.
     */
    var sId: Long = 0
}
