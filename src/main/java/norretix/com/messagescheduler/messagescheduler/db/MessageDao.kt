/*
 * Room access to the message table, plus two joins that pair each schedule with its message
 * through mid, one of them limited to a date range.
 */
package norretix.com.messagescheduler.messagescheduler.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import java.util.Date

@Dao
interface MessageDao {

    @Insert
    fun insertMessage(message: Message): Long

    @Delete
    fun deleteMessage(message: Message)

    @Update
    fun updateMessage(vararg message: Message)

    /**
     * Returns null when no row has this mId.
     */
    @Query("select * from message where mid=:mId")
    fun selectMessagesById(mId: Long): Message?

    @Query("""
         select * from message msg, messageSchedule msgSchd
         where msg.mId=msgSchd.mid and msgSchd.nextSchDateTime BETWEEN :startDate and :endDate
    """)
    /**
     * BETWEEN includes both ends, so a schedule exactly at startDate or endDate is returned.
     */
    fun selectMessageAndSchedulesByDate(startDate: Date, endDate: Date): List<MessageAndSchedulesJoin>

    @Query("""
         select * from message msg, messageSchedule msgSchd
         where msg.mId=msgSchd.mid
    """)
    fun selectMessageAndSchedules(): List<MessageAndSchedulesJoin>
}
