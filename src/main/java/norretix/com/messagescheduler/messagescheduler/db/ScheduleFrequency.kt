/*
 * Four repeat frequencies a schedule can name, from once to monthly.
 */
package norretix.com.messagescheduler.messagescheduler.db

enum class ScheduleFrequency {
    ONCE, DAILY, WEEKLY, MONTHLY
}
