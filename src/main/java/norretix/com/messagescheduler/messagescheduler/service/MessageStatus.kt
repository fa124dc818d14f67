package norretix.com.messagescheduler.messagescheduler.service

/**
 * Status of a schedule: every form writes NOT_SENT, and the scheduler marks a sent one-off SENT.
 */
enum class MessageStatus {
    /**
     * Stored by name through toString, so renaming a constant stops matching stored rows.
     */
    NOT_SENT, SENT
}
