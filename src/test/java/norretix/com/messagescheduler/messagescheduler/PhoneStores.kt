/*
 * Two ContentProviders keep their rows in private SQLite databases. Tests fill them through add(),
 * and the app reads them back through query(). Insert, update and delete made through the provider
 * API change nothing and return null or 0, so a provider's rows come only from add().
 */
package norretix.com.messagescheduler.messagescheduler

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri

/**
 * Test stand-in for the phone's SMS store: content://sms/inbox (type 1) and content://sms/sent
 * (type 2) over one SQLite table, with the caller's selection applied as the real store does.
 */
class SmsStore : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        // create(null) opens an in-memory database, so each provider instance starts empty and
        // nothing outlives it.
        db = SQLiteDatabase.create(null)
        db.execSQL("create table sms (_id integer primary key, thread_id text, address text, body text, type text, date text)")
        return true
    }

    /**
     * The type value decides which URI sees the row: "1" for inbox and "2" for sent. All values
     * are stored as text.
     */
    fun add(threadId: String, address: String, body: String, type: String, date: String) {
        db.insert("sms", null, ContentValues().apply {
            put("thread_id", threadId); put("address", address); put("body", body)
            put("type", type); put("date", date)
        })
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val type = if (uri.lastPathSegment == "inbox") "1" else "2"
        // Example: on the inbox, the selection "address = ?" with args ["555"] becomes "type = ?
        // and (address = ?)" with args ["1", "555"]. The type argument goes first to match the
        // first placeholder. A null selection leaves only the type filter, and the parentheses
        // keep an "or" in the caller's selection inside it.
        val where = "type = ?" + (selection?.let { " and ($it)" } ?: "")
        return db.query("sms", projection, where, arrayOf(type) + (selectionArgs ?: emptyArray()), null, null, sortOrder)
    }

    /**
     * These overrides return null or 0 without touching the database.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}

/**
 * Test stand-in for the contacts provider: contacts, their phone numbers, the phone lookup and
 * raw contacts with their account type.
 */
class ContactsStore : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("create table contacts (_id integer primary key, display_name text, has_phone_number integer)")
        db.execSQL("create table phones (contact_id text, data1 text)")
        db.execSQL("create table raw_contacts (contact_id text, display_name text, account_type text)")
        return true
    }

    /**
     * has_phone_number is 1 when at least one number is given. Each number becomes a phones row
     * keyed by the new contact's row id as text. Every contact also gets one raw_contacts row with
     * its account type, "local" by default.
     */
    fun add(name: String, vararg numbers: String, accountType: String = "local") {
        val id = db.insert("contacts", null, ContentValues().apply {
            put("display_name", name); put("has_phone_number", if (numbers.isEmpty()) 0 else 1)
        })
        for (number in numbers) {
            db.insert("phones", null, ContentValues().apply { put("contact_id", id.toString()); put("data1", number) })
        }
        db.insert("raw_contacts", null, ContentValues().apply {
            put("contact_id", id.toString()); put("display_name", name); put("account_type", accountType)
        })
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        // Requests are routed by the first path segment. phone_lookup returns the names of
        // contacts with a number exactly equal to the last segment; there is no number
        // normalisation, and projection, selection and sort order are ignored. data reads the
        // phones table with the caller's arguments. Any other segment, such as contacts or
        // raw_contacts, is used as the table name, and SQLite throws for a name with no table.
        return when (uri.pathSegments[0]) {
            "phone_lookup" -> db.rawQuery("select display_name from contacts c join phones p on c._id = p.contact_id where p.data1 = ?",
                    arrayOf(uri.lastPathSegment))
            "data" -> db.query("phones", projection, selection, selectionArgs, null, null, sortOrder)
            else -> db.query(uri.pathSegments[0], projection, selection, selectionArgs, null, null, sortOrder)
        }
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
