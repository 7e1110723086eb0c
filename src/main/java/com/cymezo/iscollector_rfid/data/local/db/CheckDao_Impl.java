/*
 * Implements CheckDao over the `checks` table, wrapping each call in a Callable that
 * CoroutinesRoom.execute runs and then resumes through the given Continuation. The constructor
 * builds three reusable write statements: insert-or-ignore, update by idCheckCounting, and
 * delete-all. deleteNotIn compiles its statement per call, and each read builds a fresh
 * RoomSQLiteQuery whose cursor rows are mapped back into CheckEntity by column name. Every write
 * runs between beginTransaction, setTransactionSuccessful and endTransaction, so an exception
 * part-way leaves the table unchanged. The column order in the INSERT, the UPDATE and the
 * CheckEntity constructor must stay in step with the bind indexes used below.
 */
package com.cymezo.iscollector_rfid.data.local.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * One instance serves one database, and its statement fields are shared by every call made on it,
 * whichever coroutine makes the call.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CheckDao_Impl implements CheckDao {
  // Database that every statement, query and transaction in this class runs against, supplied by
  // the caller and never replaced.
  private final RoomDatabase __db;

  // Binds all fourteen CheckEntity fields into the INSERT OR IGNORE, so a row that conflicts on a
  // constraint is skipped silently and any existing row keeps its old values.
  private final EntityInsertionAdapter<CheckEntity> __insertionAdapterOfCheckEntity;

  // Reusable UPDATE statement, handed out by acquire and returned by release around each
  // updateCheck call.
  private final SharedSQLiteStatement __preparedStmtOfUpdateCheck;

  // Reusable unconditional DELETE, used only by deleteAll.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CheckDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCheckEntity = new EntityInsertionAdapter<CheckEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Placeholder position N receives bind index N in bind() below, so adding or reordering a
        // column means changing both lists together.
        return "INSERT OR IGNORE INTO `checks` (`idCheckCounting`,`description`,`idCheckMode`,`idOptReadCode`,`optReadCode`,`idOptPallet`,`optPallet`,`idOptListMode`,`optListMode`,`allowDataEdit`,`dateInfo`,`employeeControl`,`qtyItems`,`sourceInventory`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CheckEntity entity) {
        // Each getter is bound at the index of its column in the INSERT list; integers go through
        // bindLong and text through bindString.
        statement.bindLong(1, entity.getIdCheckCounting());
        statement.bindString(2, entity.getDescription());
        statement.bindLong(3, entity.getIdCheckMode());
        statement.bindLong(4, entity.getIdOptReadCode());
        statement.bindString(5, entity.getOptReadCode());
        statement.bindLong(6, entity.getIdOptPallet());
        statement.bindString(7, entity.getOptPallet());
        statement.bindLong(8, entity.getIdOptListMode());
        statement.bindString(9, entity.getOptListMode());
        statement.bindString(10, entity.getAllowDataEdit());
        statement.bindString(11, entity.getDateInfo());
        statement.bindString(12, entity.getEmployeeControl());
        statement.bindLong(13, entity.getQtyItems());
        statement.bindLong(14, entity.getSourceInventory());
      }
    };
    // The SET clause takes parameters 1 to 13, and the key in the WHERE clause comes last as
    // parameter 14.
    this.__preparedStmtOfUpdateCheck = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The leading newline and indentation are only whitespace to SQLite and do not change the
        // statement.
        final String _query = "\n"
                + "        UPDATE checks SET\n"
                + "            description     = ?,\n"
                + "            idCheckMode     = ?,\n"
                + "            idOptReadCode   = ?,\n"
                + "            optReadCode     = ?,\n"
                + "            idOptPallet     = ?,\n"
                + "            optPallet       = ?,\n"
                + "            idOptListMode   = ?,\n"
                + "            optListMode     = ?,\n"
                + "            allowDataEdit   = ?,\n"
                + "            dateInfo        = ?,\n"
                + "            employeeControl = ?,\n"
                + "            qtyItems        = ?,\n"
                + "            sourceInventory = ?\n"
                + "        WHERE idCheckCounting = ?\n"
                + "    ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM checks";
        return _query;
      }
    };
  }

  // Inserts the whole list in one write transaction (the true flag). For example, three entities
  // whose ids are 1, 2 and 5, with 5 already stored, add rows 1 and 2 and leave row 5 untouched.
  @Override
  public Object insertAllIgnore(final List<CheckEntity> checks,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Wrapping the batch keeps it all-or-nothing: if any insert throws, endTransaction runs
        // without the success mark and the earlier rows are rolled back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfCheckEntity.insert(checks);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Overwrites every column of the row whose idCheckCounting matches. If no row matches, zero rows
  // change and nothing is inserted, and because the affected-row count is discarded the caller
  // cannot tell the difference.
  @Override
  public Object updateCheck(final int idCheckCounting, final String description,
      final int idCheckMode, final int idOptReadCode, final String optReadCode,
      final int idOptPallet, final String optPallet, final int idOptListMode,
      final String optListMode, final String allowDataEdit, final String dateInfo,
      final String employeeControl, final int qtyItems, final int sourceInventory,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement taken here must go back through release in the outer finally, even when
        // the update throws, so later calls can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCheck.acquire();
        int _argIndex = 1;
        // Arguments are bound in SET-clause order, not in the order of the method's parameters.
        _stmt.bindString(_argIndex, description);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, idCheckMode);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, idOptReadCode);
        _argIndex = 4;
        _stmt.bindString(_argIndex, optReadCode);
        _argIndex = 5;
        _stmt.bindLong(_argIndex, idOptPallet);
        _argIndex = 6;
        _stmt.bindString(_argIndex, optPallet);
        _argIndex = 7;
        _stmt.bindLong(_argIndex, idOptListMode);
        _argIndex = 8;
        _stmt.bindString(_argIndex, optListMode);
        _argIndex = 9;
        _stmt.bindString(_argIndex, allowDataEdit);
        _argIndex = 10;
        _stmt.bindString(_argIndex, dateInfo);
        _argIndex = 11;
        _stmt.bindString(_argIndex, employeeControl);
        _argIndex = 12;
        _stmt.bindLong(_argIndex, qtyItems);
        _argIndex = 13;
        _stmt.bindLong(_argIndex, sourceInventory);
        _argIndex = 14;
        // The key is bound last, at index 14, because it fills the single WHERE placeholder that
        // follows the thirteen SET values.
        _stmt.bindLong(_argIndex, idCheckCounting);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateCheck.release(_stmt);
        }
      }
    }, $completion);
  }

  // Removes every row in one write transaction; on an empty table it simply affects zero rows.
  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Acquired before the transaction and released in the outer finally, so the shared
        // statement is returned whether the delete succeeds or fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  // Reads run with the transaction flag false and a cancellation signal, so cancelling the calling
  // coroutine can abort the query. An empty table yields an empty list, never null.
  @Override
  public Object getAll(final Continuation<? super List<CheckEntity>> $completion) {
    final String _sql = "SELECT * FROM checks ORDER BY description ASC";
    // The second argument is the number of bind parameters, which is zero because the SQL has no
    // placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<CheckEntity>>() {
      @Override
      @NonNull
      public List<CheckEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are resolved by name rather than position, so the table's physical column
          // order does not matter; a missing column throws instead of reading the wrong field.
          final int _cursorIndexOfIdCheckCounting = CursorUtil.getColumnIndexOrThrow(_cursor, "idCheckCounting");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfIdCheckMode = CursorUtil.getColumnIndexOrThrow(_cursor, "idCheckMode");
          final int _cursorIndexOfIdOptReadCode = CursorUtil.getColumnIndexOrThrow(_cursor, "idOptReadCode");
          final int _cursorIndexOfOptReadCode = CursorUtil.getColumnIndexOrThrow(_cursor, "optReadCode");
          final int _cursorIndexOfIdOptPallet = CursorUtil.getColumnIndexOrThrow(_cursor, "idOptPallet");
          final int _cursorIndexOfOptPallet = CursorUtil.getColumnIndexOrThrow(_cursor, "optPallet");
          final int _cursorIndexOfIdOptListMode = CursorUtil.getColumnIndexOrThrow(_cursor, "idOptListMode");
          final int _cursorIndexOfOptListMode = CursorUtil.getColumnIndexOrThrow(_cursor, "optListMode");
          final int _cursorIndexOfAllowDataEdit = CursorUtil.getColumnIndexOrThrow(_cursor, "allowDataEdit");
          final int _cursorIndexOfDateInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "dateInfo");
          final int _cursorIndexOfEmployeeControl = CursorUtil.getColumnIndexOrThrow(_cursor, "employeeControl");
          final int _cursorIndexOfQtyItems = CursorUtil.getColumnIndexOrThrow(_cursor, "qtyItems");
          final int _cursorIndexOfSourceInventory = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceInventory");
          // The list is presized to the cursor's row count; rows arrive sorted by description
          // ascending, as the SQL orders them.
          final List<CheckEntity> _result = new ArrayList<CheckEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CheckEntity _item;
            final int _tmpIdCheckCounting;
            _tmpIdCheckCounting = _cursor.getInt(_cursorIndexOfIdCheckCounting);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final int _tmpIdCheckMode;
            _tmpIdCheckMode = _cursor.getInt(_cursorIndexOfIdCheckMode);
            final int _tmpIdOptReadCode;
            _tmpIdOptReadCode = _cursor.getInt(_cursorIndexOfIdOptReadCode);
            final String _tmpOptReadCode;
            _tmpOptReadCode = _cursor.getString(_cursorIndexOfOptReadCode);
            final int _tmpIdOptPallet;
            _tmpIdOptPallet = _cursor.getInt(_cursorIndexOfIdOptPallet);
            final String _tmpOptPallet;
            _tmpOptPallet = _cursor.getString(_cursorIndexOfOptPallet);
            final int _tmpIdOptListMode;
            _tmpIdOptListMode = _cursor.getInt(_cursorIndexOfIdOptListMode);
            final String _tmpOptListMode;
            _tmpOptListMode = _cursor.getString(_cursorIndexOfOptListMode);
            final String _tmpAllowDataEdit;
            _tmpAllowDataEdit = _cursor.getString(_cursorIndexOfAllowDataEdit);
            final String _tmpDateInfo;
            _tmpDateInfo = _cursor.getString(_cursorIndexOfDateInfo);
            final String _tmpEmployeeControl;
            _tmpEmployeeControl = _cursor.getString(_cursorIndexOfEmployeeControl);
            final int _tmpQtyItems;
            _tmpQtyItems = _cursor.getInt(_cursorIndexOfQtyItems);
            final int _tmpSourceInventory;
            _tmpSourceInventory = _cursor.getInt(_cursorIndexOfSourceInventory);
            _item = new CheckEntity(_tmpIdCheckCounting,_tmpDescription,_tmpIdCheckMode,_tmpIdOptReadCode,_tmpOptReadCode,_tmpIdOptPallet,_tmpOptPallet,_tmpIdOptListMode,_tmpOptListMode,_tmpAllowDataEdit,_tmpDateInfo,_tmpEmployeeControl,_tmpQtyItems,_tmpSourceInventory);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed before the query object is released back to Room's pool, in a
          // finally block so both happen when mapping throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Looks up one row by key; LIMIT 1 stops the scan at the first match, and the result is null
  // when no row has that id.
  @Override
  public Object getById(final int idCheckCounting, final Continuation<? super CheckEntity> $completion) {
    final String _sql = "SELECT * FROM checks WHERE idCheckCounting = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id fills the query's only placeholder, at index 1.
    _statement.bindLong(_argIndex, idCheckCounting);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CheckEntity>() {
      @Override
      @Nullable
      public CheckEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdCheckCounting = CursorUtil.getColumnIndexOrThrow(_cursor, "idCheckCounting");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfIdCheckMode = CursorUtil.getColumnIndexOrThrow(_cursor, "idCheckMode");
          final int _cursorIndexOfIdOptReadCode = CursorUtil.getColumnIndexOrThrow(_cursor, "idOptReadCode");
          final int _cursorIndexOfOptReadCode = CursorUtil.getColumnIndexOrThrow(_cursor, "optReadCode");
          final int _cursorIndexOfIdOptPallet = CursorUtil.getColumnIndexOrThrow(_cursor, "idOptPallet");
          final int _cursorIndexOfOptPallet = CursorUtil.getColumnIndexOrThrow(_cursor, "optPallet");
          final int _cursorIndexOfIdOptListMode = CursorUtil.getColumnIndexOrThrow(_cursor, "idOptListMode");
          final int _cursorIndexOfOptListMode = CursorUtil.getColumnIndexOrThrow(_cursor, "optListMode");
          final int _cursorIndexOfAllowDataEdit = CursorUtil.getColumnIndexOrThrow(_cursor, "allowDataEdit");
          final int _cursorIndexOfDateInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "dateInfo");
          final int _cursorIndexOfEmployeeControl = CursorUtil.getColumnIndexOrThrow(_cursor, "employeeControl");
          final int _cursorIndexOfQtyItems = CursorUtil.getColumnIndexOrThrow(_cursor, "qtyItems");
          final int _cursorIndexOfSourceInventory = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceInventory");
          final CheckEntity _result;
          // moveToFirst returns false on an empty result, which selects the null branch below
          // rather than reading any columns.
          if (_cursor.moveToFirst()) {
            final int _tmpIdCheckCounting;
            _tmpIdCheckCounting = _cursor.getInt(_cursorIndexOfIdCheckCounting);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final int _tmpIdCheckMode;
            _tmpIdCheckMode = _cursor.getInt(_cursorIndexOfIdCheckMode);
            final int _tmpIdOptReadCode;
            _tmpIdOptReadCode = _cursor.getInt(_cursorIndexOfIdOptReadCode);
            final String _tmpOptReadCode;
            _tmpOptReadCode = _cursor.getString(_cursorIndexOfOptReadCode);
            final int _tmpIdOptPallet;
            _tmpIdOptPallet = _cursor.getInt(_cursorIndexOfIdOptPallet);
            final String _tmpOptPallet;
            _tmpOptPallet = _cursor.getString(_cursorIndexOfOptPallet);
            final int _tmpIdOptListMode;
            _tmpIdOptListMode = _cursor.getInt(_cursorIndexOfIdOptListMode);
            final String _tmpOptListMode;
            _tmpOptListMode = _cursor.getString(_cursorIndexOfOptListMode);
            final String _tmpAllowDataEdit;
            _tmpAllowDataEdit = _cursor.getString(_cursorIndexOfAllowDataEdit);
            final String _tmpDateInfo;
            _tmpDateInfo = _cursor.getString(_cursorIndexOfDateInfo);
            final String _tmpEmployeeControl;
            _tmpEmployeeControl = _cursor.getString(_cursorIndexOfEmployeeControl);
            final int _tmpQtyItems;
            _tmpQtyItems = _cursor.getInt(_cursorIndexOfQtyItems);
            final int _tmpSourceInventory;
            _tmpSourceInventory = _cursor.getInt(_cursorIndexOfSourceInventory);
            _result = new CheckEntity(_tmpIdCheckCounting,_tmpDescription,_tmpIdCheckMode,_tmpIdOptReadCode,_tmpOptReadCode,_tmpIdOptPallet,_tmpOptPallet,_tmpIdOptListMode,_tmpOptListMode,_tmpAllowDataEdit,_tmpDateInfo,_tmpEmployeeControl,_tmpQtyItems,_tmpSourceInventory);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns the number of rows in the table, using the same cancellable read path as the other
  // queries.
  @Override
  public Object count(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM checks";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) always yields exactly one row, so the else branch returning 0 only guards
          // against a cursor with no rows.
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Deletes every row whose idCheckCounting is absent from ids. For example, ids [4, 7, 9] produce
  // "DELETE FROM checks WHERE idCheckCounting NOT IN (?,?,?)" with 4, 7 and 9 bound at indexes 1
  // to 3, leaving only those rows. An empty list produces "NOT IN ()", which SQLite treats as true
  // for every row, so the whole table is emptied.
  @Override
  public Object deleteNotIn(final List<Integer> ids, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM checks WHERE idCheckCounting NOT IN (");
        final int _inputSize = ids.size();
        // Appends one comma-separated "?" per id. Each id uses one bound parameter, so the list
        // length is bounded by SQLite's limit on host parameters.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The statement is compiled on every call because its placeholder count depends on the
        // list size, so unlike the shared statements it is never pooled.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // The loop unboxes each Integer, so a null element throws NullPointerException before the
        // transaction starts; a duplicate id just repeats a value in the NOT IN list.
        for (int _item : ids) {
          _stmt.bindLong(_argIndex, _item);
          _argIndex++;
        }
        // The transaction makes the delete all-or-nothing: on failure, endTransaction runs without
        // the success mark and the rows stay in place.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // The empty list means no type converters are required, since every column maps directly to an
  // int or a String.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
