/*
 * Defines two action constants, START and STOP, in that order.
 */
package norretix.com.messagescheduler.messagescheduler.service

enum class Actions {
    START, STOP
}
