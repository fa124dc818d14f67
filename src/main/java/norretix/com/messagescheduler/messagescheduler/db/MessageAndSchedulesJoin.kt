package norretix.com.messagescheduler.messagescheduler.db

import androidx.room.Embedded

/**
 * One row of the message and schedule join.
 */
data class MessageAndSchedulesJoin(
        @Embedded val message: Message,
        @Embedded val messageSchedule: MessageSchedule
)
