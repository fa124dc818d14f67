/*
 * Room calls these two converters for every Date column; a null on either side passes through as
 * null.
 */
package norretix.com.messagescheduler.messagescheduler.db

import androidx.room.TypeConverter

import java.util.Date

/**
 * Dates are stored as epoch milliseconds.
 */
class Converters {
    @TypeConverter
    fun fromTimestamp(value: Long?): Date? {
        return value?.let { Date(it) }
    }

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? {
        return date?.time
    }
}
