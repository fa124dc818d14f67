/*
 * Persists and reads MessageSchedule rows in one table through a RoomDatabase, with one SQL
 * statement per operation. The constructor builds three reusable statement adapters for insert,
 * delete and update. Each write method wraps its adapter call in a transaction. The two query
 * methods bind parameters, walk a Cursor and rebuild MessageSchedule objects. A single Converters
 * instance is shared by the writes and the reads, so Date fields go out and come back through the
 * same timestamp mapping.
 */
package norretix.com.messagescheduler.messagescheduler.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements MessageSchedulerDao over the RoomDatabase passed to the constructor; every method
 * runs against that one database.
 */
public final class MessageSchedulerDao_Impl implements MessageSchedulerDao {
    /**
     * Database used for transactions and queries, and handed to each adapter so it can compile its
     * statement.
     */
    private final RoomDatabase __db;

    /**
     * Writes whole rows with INSERT OR REPLACE, so a conflicting row is deleted and the new one
     * written instead of the insert failing.
     */
    private final EntityInsertionAdapter __insertionAdapterOfMessageSchedule;

    /**
     * Maps the two Date fields to nullable Long timestamps on write and back on read; writes and
     * reads must use the same mapping or dates will not round-trip.
     */
    private final Converters __converters = new Converters();

    /**
     * Deletes by sId alone.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMessageSchedule;

    /**
     * Rewrites every column of the row whose sId matches the entity's own sId.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfMessageSchedule;

    public MessageSchedulerDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // Parameter positions 1 to 10 in bind must follow the column order in the SQL; reordering
        // one without the other writes values into the wrong columns.
        this.__insertionAdapterOfMessageSchedule = new EntityInsertionAdapter<MessageSchedule>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an sId of 0 into NULL, so an entity whose sId is still 0 is
                // written without a key value of its own, while a nonzero sId is written as given.
                return "INSERT OR REPLACE INTO `MessageSchedule`(`sId`,`mid`,`sentTo`,`cc`,`bcc`,`filePath`,`initSchDateTime`,`nextSchDateTime`,`frequency`,`status`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MessageSchedule value) {
                // The two long fields are primitives and are bound directly; every other field is
                // checked for null, because the bind calls take non-null values and a null must be
                // bound with bindNull.
                stmt.bindLong(1, value.getSId());
                stmt.bindLong(2, value.getMid());
                if (value.getSentTo() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getSentTo());
                }
                if (value.getCc() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getCc());
                }
                if (value.getBcc() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getBcc());
                }
                if (value.getFilePath() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getFilePath());
                }
                // The Date goes through Converters first; a null Long from the converter is stored
                // as SQL NULL rather than a number.
                final Long _tmp;
                _tmp = __converters.dateToTimestamp(value.getInitSchDateTime());
                if (_tmp == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, _tmp);
                }
                final Long _tmp_1;
                _tmp_1 = __converters.dateToTimestamp(value.getNextSchDateTime());
                if (_tmp_1 == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, _tmp_1);
                }
                if (value.getFrequency() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getFrequency());
                }
                if (value.getStatus() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getStatus());
                }
            }
        };
        // Only the sId of the passed entity matters here; its other fields are ignored, so a stale
        // copy with the right sId still deletes the row.
        this.__deletionAdapterOfMessageSchedule = new EntityDeletionOrUpdateAdapter<MessageSchedule>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `MessageSchedule` WHERE `sId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MessageSchedule value) {
                stmt.bindLong(1, value.getSId());
            }
        };
        // OR ABORT makes a constraint violation fail this statement instead of replacing or
        // ignoring rows.
        this.__updateAdapterOfMessageSchedule = new EntityDeletionOrUpdateAdapter<MessageSchedule>(__db) {
            @Override
            public String createQuery() {
                // The eleven placeholders are the ten SET values followed by the WHERE key.
                return "UPDATE OR ABORT `MessageSchedule` SET `sId` = ?,`mid` = ?,`sentTo` = ?,`cc` = ?,`bcc` = ?,`filePath` = ?,`initSchDateTime` = ?,`nextSchDateTime` = ?,`frequency` = ?,`status` = ? WHERE `sId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MessageSchedule value) {
                stmt.bindLong(1, value.getSId());
                stmt.bindLong(2, value.getMid());
                if (value.getSentTo() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getSentTo());
                }
                if (value.getCc() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getCc());
                }
                if (value.getBcc() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getBcc());
                }
                if (value.getFilePath() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getFilePath());
                }
                final Long _tmp;
                _tmp = __converters.dateToTimestamp(value.getInitSchDateTime());
                if (_tmp == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, _tmp);
                }
                final Long _tmp_1;
                _tmp_1 = __converters.dateToTimestamp(value.getNextSchDateTime());
                if (_tmp_1 == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, _tmp_1);
                }
                if (value.getFrequency() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getFrequency());
                }
                if (value.getStatus() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getStatus());
                }
                // Parameter 11 binds the same sId as parameter 1, so the row is found by its
                // current key and the key is written back unchanged.
                stmt.bindLong(11, value.getSId());
            }
        };
    }

    @Override
    public void insertMessageSchedule(MessageSchedule... messageSchedule) {
        // The begin, try, setTransactionSuccessful, finally endTransaction order makes each batch
        // all or nothing: if the second of three schedules throws, setTransactionSuccessful is
        // never reached and endTransaction discards the first one too.
        __db.beginTransaction();
        try {
            // All varargs entities reuse the same compiled INSERT inside one transaction.
            __insertionAdapterOfMessageSchedule.insert(messageSchedule);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertMessageSchedules(List<MessageSchedule> messageSchedules) {
        __db.beginTransaction();
        try {
            // Same as the varargs insert, but for a List; an empty list commits a transaction that
            // wrote nothing.
            __insertionAdapterOfMessageSchedule.insert(messageSchedules);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteMessageSchedules(MessageSchedule messageSchedule) {
        __db.beginTransaction();
        try {
            // A schedule whose sId matches no row deletes nothing and does not throw.
            __deletionAdapterOfMessageSchedule.handle(messageSchedule);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateMessageSchedule(MessageSchedule... messageSchedule) {
        __db.beginTransaction();
        try {
            // The number of rows updated is not returned to the caller, so an sId that matches no
            // row passes silently.
            __updateAdapterOfMessageSchedule.handleMultiple(messageSchedule);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns every schedule due at or before the converted timestamp, skipping rows whose status
     * is DEL. A null date binds NULL, and "<= NULL" matches no row, so the list is then empty.
     */
    @Override
    public List<MessageSchedule> selectMessageByDate(Date date) {
        final String _sql = "select * from messageSchedule where nextSchDateTime <= ? and status <> 'DEL'";
        // Acquires a pooled query with one argument slot; it must be released in the finally block
        // below or the pooled object is not returned.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        final Long _tmp;
        _tmp = __converters.dateToTimestamp(date);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp);
        }
        // SQLite compares identifiers without regard to case, so the lower-case table name in the
        // SQL reaches the same MessageSchedule table the writes use.
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up once by name before the loop, and an absent column
            // throws here instead of reading a wrong index on every row.
            final int _cursorIndexOfSId = _cursor.getColumnIndexOrThrow("sId");
            final int _cursorIndexOfMid = _cursor.getColumnIndexOrThrow("mid");
            final int _cursorIndexOfSentTo = _cursor.getColumnIndexOrThrow("sentTo");
            final int _cursorIndexOfCc = _cursor.getColumnIndexOrThrow("cc");
            final int _cursorIndexOfBcc = _cursor.getColumnIndexOrThrow("bcc");
            final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("filePath");
            final int _cursorIndexOfInitSchDateTime = _cursor.getColumnIndexOrThrow("initSchDateTime");
            final int _cursorIndexOfNextSchDateTime = _cursor.getColumnIndexOrThrow("nextSchDateTime");
            final int _cursorIndexOfFrequency = _cursor.getColumnIndexOrThrow("frequency");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            // The list is sized to the row count up front. If the stored next time is 1000 and the
            // bound value is 1500, the row is included unless its status is DEL.
            final List<MessageSchedule> _result = new ArrayList<MessageSchedule>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final MessageSchedule _item;
                final long _tmpMid;
                _tmpMid = _cursor.getLong(_cursorIndexOfMid);
                final String _tmpSentTo;
                _tmpSentTo = _cursor.getString(_cursorIndexOfSentTo);
                final String _tmpCc;
                _tmpCc = _cursor.getString(_cursorIndexOfCc);
                final String _tmpBcc;
                _tmpBcc = _cursor.getString(_cursorIndexOfBcc);
                final String _tmpFilePath;
                _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                final Date _tmpInitSchDateTime;
                final Long _tmp_1;
                // getLong returns a primitive, so the isNull check is what keeps a NULL column a
                // null Long, and then a null Date, instead of a number.
                if (_cursor.isNull(_cursorIndexOfInitSchDateTime)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfInitSchDateTime);
                }
                _tmpInitSchDateTime = __converters.fromTimestamp(_tmp_1);
                final Date _tmpNextSchDateTime;
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfNextSchDateTime)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfNextSchDateTime);
                }
                _tmpNextSchDateTime = __converters.fromTimestamp(_tmp_2);
                final String _tmpFrequency;
                _tmpFrequency = _cursor.getString(_cursorIndexOfFrequency);
                final String _tmpStatus;
                _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                // The constructor takes no sId, so the key read from the row is set on the object
                // right after construction.
                _item = new MessageSchedule(_tmpMid,_tmpSentTo,_tmpCc,_tmpBcc,_tmpFilePath,_tmpInitSchDateTime,_tmpNextSchDateTime,_tmpFrequency,_tmpStatus);
                final long _tmpSId;
                _tmpSId = _cursor.getLong(_cursorIndexOfSId);
                _item.setSId(_tmpSId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the statement in finally runs whether the loop
            // returns normally or a read throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public MessageSchedule selectMessageById(final long sid) {
        // The column is written sid here but sId in the table; SQLite matches column names without
        // regard to case.
        final String _sql = "select * from messageSchedule where sid = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, sid);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfSId = _cursor.getColumnIndexOrThrow("sId");
            final int _cursorIndexOfMid = _cursor.getColumnIndexOrThrow("mid");
            final int _cursorIndexOfSentTo = _cursor.getColumnIndexOrThrow("sentTo");
            final int _cursorIndexOfCc = _cursor.getColumnIndexOrThrow("cc");
            final int _cursorIndexOfBcc = _cursor.getColumnIndexOrThrow("bcc");
            final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("filePath");
            final int _cursorIndexOfInitSchDateTime = _cursor.getColumnIndexOrThrow("initSchDateTime");
            final int _cursorIndexOfNextSchDateTime = _cursor.getColumnIndexOrThrow("nextSchDateTime");
            final int _cursorIndexOfFrequency = _cursor.getColumnIndexOrThrow("frequency");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final MessageSchedule _result;
            // Only the first row is read; if more than one row shared an sid, the rest would be
            // ignored.
            if(_cursor.moveToFirst()) {
                final long _tmpMid;
                _tmpMid = _cursor.getLong(_cursorIndexOfMid);
                final String _tmpSentTo;
                _tmpSentTo = _cursor.getString(_cursorIndexOfSentTo);
                final String _tmpCc;
                _tmpCc = _cursor.getString(_cursorIndexOfCc);
                final String _tmpBcc;
                _tmpBcc = _cursor.getString(_cursorIndexOfBcc);
                final String _tmpFilePath;
                _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                final Date _tmpInitSchDateTime;
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfInitSchDateTime)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfInitSchDateTime);
                }
                _tmpInitSchDateTime = __converters.fromTimestamp(_tmp);
                final Date _tmpNextSchDateTime;
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfNextSchDateTime)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfNextSchDateTime);
                }
                _tmpNextSchDateTime = __converters.fromTimestamp(_tmp_1);
                final String _tmpFrequency;
                _tmpFrequency = _cursor.getString(_cursorIndexOfFrequency);
                final String _tmpStatus;
                _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                _result = new MessageSchedule(_tmpMid,_tmpSentTo,_tmpCc,_tmpBcc,_tmpFilePath,_tmpInitSchDateTime,_tmpNextSchDateTime,_tmpFrequency,_tmpStatus);
                final long _tmpSId;
                _tmpSId = _cursor.getLong(_cursorIndexOfSId);
                _result.setSId(_tmpSId);
            } else {
                // No matching row gives null rather than an exception, so callers must check the
                // result before using it.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
