/*
 * Backs AppDatabase with a Room-managed SQLite database holding three tables: Message,
 * MessageSchedule and EmailProps. createOpenHelper wires a RoomOpenHelper whose delegate creates
 * or drops those tables, checks after a migration that each table matches the expected columns and
 * foreign keys, and on open records the database, enables foreign keys and starts invalidation
 * tracking. The three DAO getters each lazily build one implementation bound to this database and
 * then reuse it. clearAllTables empties every table in one transaction, then checkpoints and
 * vacuums the file.
 */
package norretix.com.messagescheduler.messagescheduler.db;

import android.os.Build;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete database that Room instantiates; all DAO instances and the invalidation tracker share
 * this object's connection and transaction methods.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile so the unlocked null check in emailDao sees a fully built instance published by
     * another thread; the other two DAO fields follow the same rule.
     */
    private volatile EmailDao _emailDao;

    private volatile MessageDao _messageDao;

    private volatile MessageSchedulerDao _messageSchedulerDao;

    /**
     * Called by RoomDatabase during initialization; the delegate's version 1 and the two hash
     * strings are handed to RoomOpenHelper, and the first string equals the value createAllTables
     * writes into room_master_table.
     */
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            public void createAllTables(SupportSQLiteDatabase _db) {
                // mId is the autoincrement key; messgeSubject is the only nullable column, and
                // validateMigration expects these exact names, spelling included.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Message` (`mId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `message` TEXT NOT NULL, `messageType` TEXT NOT NULL, `messgeSubject` TEXT)");
                // Every column except sId, mid, frequency and status may be NULL; the foreign key
                // and ON UPDATE/ON DELETE actions here must match the ForeignKey built in
                // validateMigration.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `MessageSchedule` (`sId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mid` INTEGER NOT NULL, `sentTo` TEXT, `cc` TEXT, `bcc` TEXT, `filePath` TEXT, `initSchDateTime` INTEGER, `nextSchDateTime` INTEGER, `frequency` TEXT NOT NULL, `status` TEXT NOT NULL, FOREIGN KEY(`sId`) REFERENCES `Message`(`mId`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `EmailProps` (`epId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `smtpAuth` TEXT NOT NULL, `smtpStartTtlsEnable` TEXT NOT NULL, `smtpHost` TEXT NOT NULL, `smtpPort` TEXT NOT NULL, `userName` TEXT NOT NULL, `email` TEXT NOT NULL, `password` TEXT NOT NULL)");
                // room_master_table keeps one row under a fixed id; INSERT OR REPLACE overwrites
                // it rather than adding a second row when tables are recreated.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"fc40feeb6754601bc3296f964517552a\")");
            }

            // Only the three entity tables are dropped; room_master_table stays and is refreshed
            // by the next createAllTables.
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `Message`");
                _db.execSQL("DROP TABLE IF EXISTS `MessageSchedule`");
                _db.execSQL("DROP TABLE IF EXISTS `EmailProps`");
            }

            // Forwards creation to every registered RoomDatabase.Callback in list order;
            // mCallbacks is null when none were registered, so the loop is skipped.
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++)
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                }
            }

            // mDatabase is set first because the invalidation tracker and callbacks that follow
            // work through it.
            public void onOpen(SupportSQLiteDatabase _db) {
                AppDatabase_Impl.this.mDatabase = _db;
                // SQLite keeps foreign-key enforcement off per connection by default, so it is
                // turned on at every open for MessageSchedule's key to be checked.
                _db.execSQL("PRAGMA foreign_keys = ON");
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++)
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                }
            }

            // Rebuilds the expected schema of each table and compares it with TableInfo.read from
            // the live database; the first mismatch throws IllegalStateException carrying both
            // descriptions. In each Column, the third argument is NOT NULL and the fourth is the
            // primary-key position, 1 for the key column and 0 otherwise.
            protected void validateMigration(SupportSQLiteDatabase _db) {
                HashMap<String, TableInfo.Column> _columnsMessage = new HashMap<>(4);
                _columnsMessage.put("mId", new TableInfo.Column("mId", "INTEGER", true, 1));
                _columnsMessage.put("message", new TableInfo.Column("message", "TEXT", true, 0));
                _columnsMessage.put("messageType", new TableInfo.Column("messageType", "TEXT", true, 0));
                _columnsMessage.put("messgeSubject", new TableInfo.Column("messgeSubject", "TEXT", false, 0));
                // Message declares no foreign keys or indices, so empty sets are compared; an
                // index added to the table would make the check fail.
                HashSet<TableInfo.ForeignKey> _foreignKeysMessage = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> _indicesMessage = new HashSet<TableInfo.Index>(0);
                TableInfo _infoMessage = new TableInfo("Message", _columnsMessage, _foreignKeysMessage, _indicesMessage);
                TableInfo _existingMessage = TableInfo.read(_db, "Message");
                if (!_infoMessage.equals(_existingMessage))
                    throw new IllegalStateException("Migration didn't properly handle Message(norretix.com.messagescheduler.messagescheduler.db.Message).\n Expected:\n" + _infoMessage + "\n Found:\n" + _existingMessage);
                HashMap<String, TableInfo.Column> _columnsMessageSchedule = new HashMap<>(10);
                _columnsMessageSchedule.put("sId", new TableInfo.Column("sId", "INTEGER", true, 1));
                _columnsMessageSchedule.put("mid", new TableInfo.Column("mid", "INTEGER", true, 0));
                _columnsMessageSchedule.put("sentTo", new TableInfo.Column("sentTo", "TEXT", false, 0));
                _columnsMessageSchedule.put("cc", new TableInfo.Column("cc", "TEXT", false, 0));
                _columnsMessageSchedule.put("bcc", new TableInfo.Column("bcc", "TEXT", false, 0));
                _columnsMessageSchedule.put("filePath", new TableInfo.Column("filePath", "TEXT", false, 0));
                _columnsMessageSchedule.put("initSchDateTime", new TableInfo.Column("initSchDateTime", "INTEGER", false, 0));
                _columnsMessageSchedule.put("nextSchDateTime", new TableInfo.Column("nextSchDateTime", "INTEGER", false, 0));
                _columnsMessageSchedule.put("frequency", new TableInfo.Column("frequency", "TEXT", true, 0));
                _columnsMessageSchedule.put("status", new TableInfo.Column("status", "TEXT", true, 0));
                HashSet<TableInfo.ForeignKey> _foreignKeysMessageSchedule = new HashSet<TableInfo.ForeignKey>(1);
                // Child columns and parent columns are matched by list position, and the two
                // action strings must equal those in the CREATE statement, or equals fails.
                _foreignKeysMessageSchedule.add(new TableInfo.ForeignKey("Message", "NO ACTION", "NO ACTION", Arrays.asList(new String[]{"sId"}), Arrays.asList(new String[]{"mId"})));
                HashSet<TableInfo.Index> _indicesMessageSchedule = new HashSet<TableInfo.Index>(0);
                TableInfo _infoMessageSchedule = new TableInfo("MessageSchedule", _columnsMessageSchedule, _foreignKeysMessageSchedule, _indicesMessageSchedule);
                TableInfo _existingMessageSchedule = TableInfo.read(_db, "MessageSchedule");
                if (!_infoMessageSchedule.equals(_existingMessageSchedule))
                    throw new IllegalStateException("Migration didn't properly handle MessageSchedule(norretix.com.messagescheduler.messagescheduler.db.MessageSchedule).\n Expected:\n" + _infoMessageSchedule + "\n Found:\n" + _existingMessageSchedule);
                HashMap<String, TableInfo.Column> _columnsEmailProps = new HashMap<>(8);
                _columnsEmailProps.put("epId", new TableInfo.Column("epId", "INTEGER", true, 1));
                _columnsEmailProps.put("smtpAuth", new TableInfo.Column("smtpAuth", "TEXT", true, 0));
                _columnsEmailProps.put("smtpStartTtlsEnable", new TableInfo.Column("smtpStartTtlsEnable", "TEXT", true, 0));
                _columnsEmailProps.put("smtpHost", new TableInfo.Column("smtpHost", "TEXT", true, 0));
                _columnsEmailProps.put("smtpPort", new TableInfo.Column("smtpPort", "TEXT", true, 0));
                _columnsEmailProps.put("userName", new TableInfo.Column("userName", "TEXT", true, 0));
                _columnsEmailProps.put("email", new TableInfo.Column("email", "TEXT", true, 0));
                _columnsEmailProps.put("password", new TableInfo.Column("password", "TEXT", true, 0));
                HashSet<TableInfo.ForeignKey> _foreignKeysEmailProps = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> _indicesEmailProps = new HashSet<TableInfo.Index>(0);
                TableInfo _infoEmailProps = new TableInfo("EmailProps", _columnsEmailProps, _foreignKeysEmailProps, _indicesEmailProps);
                TableInfo _existingEmailProps = TableInfo.read(_db, "EmailProps");
                if (!_infoEmailProps.equals(_existingEmailProps))
                    throw new IllegalStateException("Migration didn't properly handle EmailProps(norretix.com.messagescheduler.messagescheduler.db.EmailProps).\n Expected:\n" + _infoEmailProps + "\n Found:\n" + _existingEmailProps);
            }
        }, "fc40feeb6754601bc3296f964517552a", "eb3b6513c113698b09e795b1bfb74983");
        // Passes the context and file name from configuration and registers the RoomOpenHelper as
        // callback, so the delegate's create, open and migration hooks run when the factory's
        // helper opens the file.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback((SupportSQLiteOpenHelper.Callback) _openHelper).build();
        SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /**
     * Observers are notified only for the names listed; a new table must be added here as well as
     * to createAllTables and clearAllTables.
     */
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker((RoomDatabase) this, new String[]{"Message", "MessageSchedule", "EmailProps"});
    }

    public void clearAllTables() {
        // Throws when called on the main thread, since the deletes and VACUUM block.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        // Where deferring foreign keys is unavailable, they are switched off for the deletes instead
        boolean _supportsDeferForeignKeys = (Build.VERSION.SDK_INT >= 21);
        try {
            if (!_supportsDeferForeignKeys)
                _db.execSQL("PRAGMA foreign_keys = FALSE");
            super.beginTransaction();
            if (_supportsDeferForeignKeys)
                _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            // MessageSchedule holds the foreign key, so it is emptied before Message it
            // references.
            _db.execSQL("DELETE FROM `MessageSchedule`");
            _db.execSQL("DELETE FROM `Message`");
            _db.execSQL("DELETE FROM `EmailProps`");
            super.setTransactionSuccessful();
        } finally {
            // Runs even when a delete throws; without setTransactionSuccessful the transaction
            // rolls back, and on older SDKs foreign keys are still re-enabled.
            super.endTransaction();
            if (!_supportsDeferForeignKeys)
                _db.execSQL("PRAGMA foreign_keys = TRUE");
            // A full checkpoint moves write-ahead-log pages into the main file before VACUUM
            // compacts it; the cursor is closed right away because no rows are used.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM fails inside an open transaction, so it is skipped when an outer transaction
            // is still active.
            if (!_db.inTransaction())
                _db.execSQL("VACUUM");
        }
    }

    /**
     * The unlocked check serves later calls; the locked second check means two threads racing on
     * the first call still create only one MessageDao_Impl.
     */
    public MessageDao messageDao() {
        if (this._messageDao != null)
            return this._messageDao;
        synchronized (this) {
            if (this._messageDao == null)
                this._messageDao = new MessageDao_Impl(this);
            return this._messageDao;
        }
    }

    public MessageSchedulerDao messageSchedulerDao() {
        if (this._messageSchedulerDao != null)
            return this._messageSchedulerDao;
        synchronized (this) {
            if (this._messageSchedulerDao == null)
                this._messageSchedulerDao = new MessageSchedulerDao_Impl(this);
            return this._messageSchedulerDao;
        }
    }

    public EmailDao emailDao() {
        if (this._emailDao != null)
            return this._emailDao;
        synchronized (this) {
            if (this._emailDao == null)
                this._emailDao = new EmailDao_Impl(this);
            return this._emailDao;
        }
    }
}
