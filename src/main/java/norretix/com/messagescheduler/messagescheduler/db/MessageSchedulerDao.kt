/*
 * Room data access for MessageSchedule rows: inserting one or many, reading one by sId, finding
 * the rows that are due, updating them and deleting one.
 */
package norretix.com.messagescheduler.messagescheduler.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import java.util.Date

@Dao
interface MessageSchedulerDao {

    @Insert
    fun insertMessageSchedule(vararg messageSchedule: MessageSchedule)

    @Insert
    fun insertMessageSchedules(messageSchedule: List<MessageSchedule>)

    @Query("Select * from MessageSchedule where sId= :sid")
    fun selectMessageById(sid: Long): MessageSchedule

    /**
     * Due rows are those whose nextSchDateTime is at or before dt. Rows with status 'DEL' are
     * skipped even when due, while rows with a null nextSchDateTime never match the comparison.
     */
    @Query("Select * from MessageSchedule where nextSchDateTime<= :dt and status <> 'DEL'")
    fun selectMessageByDate(dt: Date): List<MessageSchedule>

    @Update
    fun updateMessageSchedule(vararg message: MessageSchedule)

    @Delete
    fun deleteMessageSchedules(messageSchedule: MessageSchedule)
}
