/*
 * Room access to the emailProps table, the table EmailSession reads to build its mail session.
 */
package norretix.com.messagescheduler.messagescheduler.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface EmailDao {

    /**
     * With REPLACE, a row whose epId already exists is overwritten; an epId of 0 gets a generated
     * id, which is returned.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertEmailProps(emailProps: EmailProps): Long

    @Delete
    fun deleteEmailProps(emailProps: EmailProps)

    @Update
    fun updateEmailProps(vararg emailProps: EmailProps)

    @Query("delete from emailProps")
    fun deleteAllEmailSettings()

    /**
     * Returns null when no settings are stored.
     */
    @Query("select * from emailProps")
    fun selectEmailProps(): EmailProps?
}
