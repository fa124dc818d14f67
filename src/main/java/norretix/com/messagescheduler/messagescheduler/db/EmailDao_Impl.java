/*
 * Stores mail server settings in the EmailProps table through Room, using insert, delete and
 * update adapters and one shared delete-all statement, all built once in the constructor against
 * the same RoomDatabase. Each write method opens a transaction on that database and marks it
 * successful only after the adapter or statement returns. It then ends the transaction in a
 * finally block, so an exception rolls the change back. Reads go through selectEmailProps, which
 * turns the first row into an EmailProps, or returns null when the table is empty.
 */
package norretix.com.messagescheduler.messagescheduler.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings("unchecked")
public final class EmailDao_Impl implements EmailDao {
  /**
   * Database that every adapter is bound to and whose transactions wrap every write below.
   */
  private final RoomDatabase db;

  /**
   * Binds all eight columns for an insert; used only by insertEmailProps.
   */
  private final EntityInsertionAdapter __insertionAdapterOfEmailProps;

  /**
   * Binds only the key column, so a delete matches a row by epId alone and ignores the other
   * fields of the passed object.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfEmailProps;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfEmailProps;

  /**
   * Compiled once and reused: acquire hands out its statement and release must return it, which
   * deleteAllEmailSettings does in its finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllEmailSettings;

  public EmailDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfEmailProps = new EntityInsertionAdapter<EmailProps>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes an insert whose key or unique value already exists overwrite that row
        // instead of failing. nullif turns an epId of 0 into NULL, so 0 is never written as an
        // explicit key.
        return "INSERT OR REPLACE INTO `EmailProps`(`epId`,`smtpAuth`,`smtpStartTtlsEnable`,`smtpHost`,`smtpPort`,`userName`,`email`,`password`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EmailProps value) {
        // Parameter indexes follow the column order in the INSERT text, from epId at 1 to password
        // at 8; reordering either side without the other puts values in the wrong columns.
        stmt.bindLong(1, value.getEpId());
        // Each nullable string becomes SQL NULL rather than being passed to bindString, which
        // cannot take a null.
        if (value.getSmtpAuth() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSmtpAuth());
        }
        if (value.getSmtpStartTtlsEnable() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSmtpStartTtlsEnable());
        }
        if (value.getSmtpHost() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSmtpHost());
        }
        if (value.getSmtpPort() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSmtpPort());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUserName());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEmail());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPassword());
        }
      }
    };
    this.__deletionAdapterOfEmailProps = new EntityDeletionOrUpdateAdapter<EmailProps>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `EmailProps` WHERE `epId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EmailProps value) {
        stmt.bindLong(1, value.getEpId());
      }
    };
    // The same epId is bound twice, as the new value at 1 and in the WHERE clause at 9, so an
    // update keeps the row's key and changes only the other seven columns.
    this.__updateAdapterOfEmailProps = new EntityDeletionOrUpdateAdapter<EmailProps>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation stop the statement with an exception instead of
        // replacing or skipping rows.
        return "UPDATE OR ABORT `EmailProps` SET `epId` = ?,`smtpAuth` = ?,`smtpStartTtlsEnable` = ?,`smtpHost` = ?,`smtpPort` = ?,`userName` = ?,`email` = ?,`password` = ? WHERE `epId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EmailProps value) {
        stmt.bindLong(1, value.getEpId());
        if (value.getSmtpAuth() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSmtpAuth());
        }
        if (value.getSmtpStartTtlsEnable() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSmtpStartTtlsEnable());
        }
        if (value.getSmtpHost() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSmtpHost());
        }
        if (value.getSmtpPort() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSmtpPort());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUserName());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEmail());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPassword());
        }
        stmt.bindLong(9, value.getEpId());
      }
    };
    this.__preparedStmtOfDeleteAllEmailSettings = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The lower-case table name still reaches EmailProps because SQLite matches table names
        // without regard to case.
        final String _query = "delete from emailProps";
        return _query;
      }
    };
  }

  @Override
  public long insertEmailProps(final EmailProps emailProps) {
    db.beginTransaction();
    try {
      // Returns the row id SQLite reports for the inserted or replacing row.
      long _result = __insertionAdapterOfEmailProps.insertAndReturnId(emailProps);
      // Without this call endTransaction would roll the insert back even though no exception was
      // thrown.
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteEmailProps(final EmailProps emailProps) {
    db.beginTransaction();
    try {
      __deletionAdapterOfEmailProps.handle(emailProps);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * All passed objects are updated inside one transaction, so if one update throws, none of the
   * earlier ones in the call are kept.
   */
  @Override
  public void updateEmailProps(final EmailProps... emailProps) {
    db.beginTransaction();
    try {
      __updateAdapterOfEmailProps.handleMultiple(emailProps);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteAllEmailSettings() {
    // The statement is acquired before the transaction opens and released only after it ends, so
    // it stays checked out for the whole delete.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllEmailSettings.acquire();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      __preparedStmtOfDeleteAllEmailSettings.release(_stmt);
    }
  }

  @Override
  public EmailProps selectEmailProps() {
    // With no ORDER BY and no LIMIT, which row comes first is up to SQLite; only that row is read
    // and any others are ignored.
    final String _sql = "select * from emailProps";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      // Column positions are looked up by name once, before any row is read; a missing column
      // throws before anything is mapped.
      final int _cursorIndexOfEpId = _cursor.getColumnIndexOrThrow("epId");
      final int _cursorIndexOfSmtpAuth = _cursor.getColumnIndexOrThrow("smtpAuth");
      final int _cursorIndexOfSmtpStartTtlsEnable = _cursor.getColumnIndexOrThrow("smtpStartTtlsEnable");
      final int _cursorIndexOfSmtpHost = _cursor.getColumnIndexOrThrow("smtpHost");
      final int _cursorIndexOfSmtpPort = _cursor.getColumnIndexOrThrow("smtpPort");
      final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("userName");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
      final EmailProps _result;
      if(_cursor.moveToFirst()) {
        final String _tmpSmtpAuth;
        _tmpSmtpAuth = _cursor.getString(_cursorIndexOfSmtpAuth);
        final String _tmpSmtpStartTtlsEnable;
        _tmpSmtpStartTtlsEnable = _cursor.getString(_cursorIndexOfSmtpStartTtlsEnable);
        final String _tmpSmtpHost;
        _tmpSmtpHost = _cursor.getString(_cursorIndexOfSmtpHost);
        final String _tmpSmtpPort;
        _tmpSmtpPort = _cursor.getString(_cursorIndexOfSmtpPort);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        // The constructor takes seven fields but not the key, so epId is set afterwards from the
        // same row.
        _result = new EmailProps(_tmpSmtpAuth,_tmpSmtpStartTtlsEnable,_tmpSmtpHost,_tmpSmtpPort,_tmpUserName,_tmpEmail,_tmpPassword);
        _result.setEpId(_cursor.getLong(_cursorIndexOfEpId));
      } else {
        // An empty table gives null, so callers must check the result before using it.
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query object run on both the normal and the exception
      // path.
      _cursor.close();
      _statement.release();
    }
  }
}
