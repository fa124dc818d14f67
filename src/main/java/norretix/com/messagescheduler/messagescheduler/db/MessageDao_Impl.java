/*
 * Writes Message rows and reads them, alone or paired with their MessageSchedule rows, through one
 * RoomDatabase shared by every method. The constructor builds insert, delete and update adapters
 * whose bind methods copy entity getters into numbered SQL parameters. The write methods wrap
 * those adapters in a transaction that commits only when no exception is thrown. The two join
 * queries share one mapping: each joined row is split into a Message and a MessageSchedule and
 * collected into a list of MessageAndSchedulesJoin. Dates go through a Converters instance, to
 * Long for query parameters and back to Date for results.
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

@SuppressWarnings("unchecked")
public final class MessageDao_Impl implements MessageDao {
  private final RoomDatabase db;

  /**
   * Binds the four Message columns for insertMessage; unlike the EmailProps insert it aborts on
   * conflict instead of replacing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMessage;

  /**
   * Binds only mId, so deleting matches rows by key alone.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMessage;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfMessage;

  /**
   * One converter instance serves every query here, turning Date parameters into Long values and
   * stored Long columns back into Date objects.
   */
  private final Converters __converters = new Converters();

  public MessageDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfMessage = new EntityInsertionAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        // nullif sends NULL instead of an mId of 0. OR ABORT makes an insert that breaks a key or
        // unique constraint throw, so insertMessage then rolls back instead of overwriting an
        // existing message.
        return "INSERT OR ABORT INTO `Message`(`mId`,`message`,`messageType`,`messgeSubject`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
        // Parameter order matches the column list: mId 1, message 2, messageType 3, messgeSubject
        // 4. The column name is spelled messgeSubject, and the getter and the query text must keep
        // that spelling.
        stmt.bindLong(1, value.getMId());
        if (value.getMessage() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMessage());
        }
        if (value.getMessageType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMessageType());
        }
        if (value.getMessgeSubject() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMessgeSubject());
        }
      }
    };
    this.__deletionAdapterOfMessage = new EntityDeletionOrUpdateAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Message` WHERE `mId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
        stmt.bindLong(1, value.getMId());
      }
    };
    this.__updateAdapterOfMessage = new EntityDeletionOrUpdateAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        // mId is written back as its own value at index 1 and matched at index 5, so the key never
        // changes and only the three text columns are rewritten.
        return "UPDATE OR ABORT `Message` SET `mId` = ?,`message` = ?,`messageType` = ?,`messgeSubject` = ? WHERE `mId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
        stmt.bindLong(1, value.getMId());
        if (value.getMessage() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMessage());
        }
        if (value.getMessageType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMessageType());
        }
        if (value.getMessgeSubject() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMessgeSubject());
        }
        stmt.bindLong(5, value.getMId());
      }
    };
  }

	@Override
	public long insertMessage(Message message) {
		db.beginTransaction();
		try {
			// Returns the row id SQLite reports for the new row; a conflict throws here and skips
			// setTransactionSuccessful.
			long _result = this.__insertionAdapterOfMessage.insertAndReturnId(message);
			db.setTransactionSuccessful();
			return _result;
		} finally {
			db.endTransaction();
		}
	}

  @Override
  public void deleteMessage(final Message message) {
    db.beginTransaction();
    try {
      __deletionAdapterOfMessage.handle(message);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void updateMessage(final Message... message) {
    db.beginTransaction();
    try {
      // Every message passed in one call is updated in the same transaction, so one failure
      // discards the whole batch.
      __updateAdapterOfMessage.handleMultiple(message);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

	@Override
	public Message selectMessagesById(long mId) {
		// The id is bound as a parameter instead of being joined into the SQL text; the lower-case
		// mid still matches the mId column because SQLite compares column names without regard to
		// case.
		final String _sql = "select * from message where mid=?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex,mId);
		final Cursor _cursor = db.query(_statement);
		try {
			final int _cursorIndexOfMId = _cursor.getColumnIndexOrThrow("mId");
			final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
			final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("messageType");
			final int _cursorIndexOfMessgeSubject = _cursor.getColumnIndexOrThrow("messgeSubject");
			final Message _result;
			// Only the first matching row is mapped; when no message has this id the method
			// returns null.
			if(_cursor.moveToFirst()) {
				final String _tmpMessage;
				_tmpMessage = _cursor.getString(_cursorIndexOfMessage);
				final String _tmpMessageType;
				_tmpMessageType = _cursor.getString(_cursorIndexOfMessageType);
				final String _tmpMessgeSubject;
				_tmpMessgeSubject = _cursor.getString(_cursorIndexOfMessgeSubject);
				_result = new Message(_tmpMessage,_tmpMessageType,_tmpMessgeSubject);
				// The Message constructor takes no id, so the key is set after construction from
				// the same row.
				_result.setMId(_cursor.getLong(_cursorIndexOfMId));
			} else {
				_result = null;
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

  @Override
  public List<MessageAndSchedulesJoin> selectMessageAndSchedulesByDate(Date startDate, Date endDate) {
    // Lists the implicit join of message and messageSchedule, keeping only schedules whose next
    // run time lies in the range. BETWEEN includes both ends: with bounds the converter turns into
    // 1000 and 2000, rows stored as 1000, 1500 and 2000 match and 2001 does not.
    final String _sql = "\n" +
        "         select * from message msg, messageSchedule msgSchd\n" +
        "         where msg.mId=msgSchd.mid and msgSchd.nextSchDateTime BETWEEN ? and ?\n" +
        "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A Date that the converter turns into null is bound as SQL NULL. A BETWEEN against NULL is
    // never true, so that call returns an empty list.
    final Long _tmp = __converters.dateToTimestamp(startDate);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    final Long _tmp_1 = __converters.dateToTimestamp(endDate);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      // The joined row holds both message.mId and messageSchedule.mid. The join condition makes
      // them equal on each row, so reading the Message id and the schedule's mid from these two
      // lookups gives the same number.
      final int _cursorIndexOfMId = _cursor.getColumnIndexOrThrow("mId");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("messageType");
      final int _cursorIndexOfMessgeSubject = _cursor.getColumnIndexOrThrow("messgeSubject");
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
      // The capacity is taken from the row count up front, and moveToNext starts before the first
      // row, so every row is visited once. No rows yield an empty list, never null.
      final List<MessageAndSchedulesJoin> _result = new ArrayList<MessageAndSchedulesJoin>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Message _tmpMessage;
        // A Message is built only if at least one of its four columns is non-null; when all four
        // are NULL, the join item carries a null Message instead of an object with empty fields.
        if (_cursor.isNull(_cursorIndexOfMId) && _cursor.isNull(_cursorIndexOfMessage) && _cursor.isNull(_cursorIndexOfMessageType) && _cursor.isNull(_cursorIndexOfMessgeSubject)) {
          _tmpMessage = null;
        } else {
          final String _tmpMessage_1;
          _tmpMessage_1 = _cursor.getString(_cursorIndexOfMessage);
          final String _tmpMessageType;
          _tmpMessageType = _cursor.getString(_cursorIndexOfMessageType);
          final String _tmpMessgeSubject;
          _tmpMessgeSubject = _cursor.getString(_cursorIndexOfMessgeSubject);
          _tmpMessage = new Message(_tmpMessage_1,_tmpMessageType,_tmpMessgeSubject);
          _tmpMessage.setMId(_cursor.getLong(_cursorIndexOfMId));
        }
        final MessageSchedule _tmpMessageSchedule;
        // The same rule applies to the schedule: all ten of its columns must be NULL for it to be
        // left null, and one non-null column is enough to build it.
        if (_cursor.isNull(_cursorIndexOfSId) && _cursor.isNull(_cursorIndexOfMid) && _cursor.isNull(_cursorIndexOfSentTo) && _cursor.isNull(_cursorIndexOfCc) && _cursor.isNull(_cursorIndexOfBcc) && _cursor.isNull(_cursorIndexOfFilePath) && _cursor.isNull(_cursorIndexOfInitSchDateTime) && _cursor.isNull(_cursorIndexOfNextSchDateTime) && _cursor.isNull(_cursorIndexOfFrequency) && _cursor.isNull(_cursorIndexOfStatus)) {
          _tmpMessageSchedule = null;
        } else {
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
          final Long _tmp_2;
          // The NULL check comes before getLong so that a missing date reaches the converter as
          // null rather than being read as a number.
          if (_cursor.isNull(_cursorIndexOfInitSchDateTime)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _cursor.getLong(_cursorIndexOfInitSchDateTime);
          }
          _tmpInitSchDateTime = __converters.fromTimestamp(_tmp_2);
          final Date _tmpNextSchDateTime;
          final Long _tmp_3;
          if (_cursor.isNull(_cursorIndexOfNextSchDateTime)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _cursor.getLong(_cursorIndexOfNextSchDateTime);
          }
          _tmpNextSchDateTime = __converters.fromTimestamp(_tmp_3);
          final String _tmpFrequency;
          _tmpFrequency = _cursor.getString(_cursorIndexOfFrequency);
          final String _tmpStatus;
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
          // The constructor receives the message link, recipients, attachment path, both dates,
          // frequency and status, but not the schedule's own key, which is set on the next line.
          _tmpMessageSchedule = new MessageSchedule(_tmpMid,_tmpSentTo,_tmpCc,_tmpBcc,_tmpFilePath,_tmpInitSchDateTime,_tmpNextSchDateTime,_tmpFrequency,_tmpStatus);
          _tmpMessageSchedule.setSId(_cursor.getLong(_cursorIndexOfSId));
        }
        // Each joined row becomes one item, so a message with three schedules appears in three
        // items with three separate Message objects.
        final MessageAndSchedulesJoin _item = new MessageAndSchedulesJoin(_tmpMessage,_tmpMessageSchedule);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query object returned in every case, including when a column
      // lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MessageAndSchedulesJoin> selectMessageAndSchedules() {
    // Same join and row mapping as selectMessageAndSchedulesByDate but with no date filter. There
    // is no ORDER BY, so the order of items is whatever SQLite returns.
    final String _sql = "\n" +
        "         select * from message msg, messageSchedule msgSchd\n" +
        "         where msg.mId=msgSchd.mid\n" +
        "    ";
    // Zero parameters are declared because this query binds nothing.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfMId = _cursor.getColumnIndexOrThrow("mId");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("messageType");
      final int _cursorIndexOfMessgeSubject = _cursor.getColumnIndexOrThrow("messgeSubject");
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
      final List<MessageAndSchedulesJoin> _result = new ArrayList<MessageAndSchedulesJoin>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Message _tmpMessage;
        // A Message is built only if at least one of its four columns is non-null; otherwise the
        // item carries a null Message.
        if (_cursor.isNull(_cursorIndexOfMId) && _cursor.isNull(_cursorIndexOfMessage) && _cursor.isNull(_cursorIndexOfMessageType) && _cursor.isNull(_cursorIndexOfMessgeSubject)) {
          _tmpMessage = null;
        } else {
          final String _tmpMessage_1;
          _tmpMessage_1 = _cursor.getString(_cursorIndexOfMessage);
          final String _tmpMessageType;
          _tmpMessageType = _cursor.getString(_cursorIndexOfMessageType);
          final String _tmpMessgeSubject;
          _tmpMessgeSubject = _cursor.getString(_cursorIndexOfMessgeSubject);
          _tmpMessage = new Message(_tmpMessage_1,_tmpMessageType,_tmpMessgeSubject);
          _tmpMessage.setMId(_cursor.getLong(_cursorIndexOfMId));
        }
        final MessageSchedule _tmpMessageSchedule;
        // As in the dated query, the schedule is left null only when all ten of its columns are
        // NULL.
        if (_cursor.isNull(_cursorIndexOfSId) && _cursor.isNull(_cursorIndexOfMid) && _cursor.isNull(_cursorIndexOfSentTo) && _cursor.isNull(_cursorIndexOfCc) && _cursor.isNull(_cursorIndexOfBcc) && _cursor.isNull(_cursorIndexOfFilePath) && _cursor.isNull(_cursorIndexOfInitSchDateTime) && _cursor.isNull(_cursorIndexOfNextSchDateTime) && _cursor.isNull(_cursorIndexOfFrequency) && _cursor.isNull(_cursorIndexOfStatus)) {
          _tmpMessageSchedule = null;
        } else {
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
          // A NULL date is checked before getLong so that it reaches fromTimestamp as null rather
          // than being read as a number.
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
          _tmpMessageSchedule = new MessageSchedule(_tmpMid,_tmpSentTo,_tmpCc,_tmpBcc,_tmpFilePath,_tmpInitSchDateTime,_tmpNextSchDateTime,_tmpFrequency,_tmpStatus);
          _tmpMessageSchedule.setSId(_cursor.getLong(_cursorIndexOfSId));
        }
        // One item per joined row, each holding its own new Message and MessageSchedule objects.
        final MessageAndSchedulesJoin _item = new MessageAndSchedulesJoin(_tmpMessage,_tmpMessageSchedule);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

}
