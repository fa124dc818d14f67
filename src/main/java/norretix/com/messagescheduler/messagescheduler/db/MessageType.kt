/*
 * Four message channel names, held as fixed enum constants.
 */
package norretix.com.messagescheduler.messagescheduler.db

enum class MessageType {
    SMS, EMAIL, TWITTER, WHATSAPP
}
