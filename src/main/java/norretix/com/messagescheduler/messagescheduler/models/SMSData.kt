/*
 * Holds one SMS record as nullable string fields, each defaulting to null so any subset may be
 * set.
 */
package norretix.com.messagescheduler.messagescheduler.models

data class SMSData(
        var number :String? =null,
        var body: String? =null,
        var type: String? =null,
        var timestamp:String? = null,
        var id:String? =null,
        var thread_id:String? = null,
        var name:String? = null,
        var time:String? = null

)
