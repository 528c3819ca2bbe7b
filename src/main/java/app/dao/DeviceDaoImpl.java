/*
 * Loads the one stored device record from the Device table as a suspending call. getDevice
 * prepares a fixed one-row query and hands CoroutinesRoom.execute a Callable plus the caller's
 * continuation. The Callable reads the first row and turns each of its fifteen columns into a
 * constructor argument for the Device model, or returns null when the table is empty. Integer flag
 * columns become nullable Booleans, and the two long time columns go through the shared
 * DateConverter. The pooled statement and the cursor are freed after every run, whether the
 * mapping succeeds or throws.
 */
package app.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.data.converters.DateConverter;

import kotlin.coroutines.Continuation;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public final class DeviceDaoImpl implements DeviceSuspendDao {
  private final RoomDatabase database;

  /**
   * One converter per DAO, reused for both time columns.
   */
  private final DateConverter dateConverter = new DateConverter();

  public DeviceDaoImpl(final RoomDatabase database) {
    this.database = database;
  }

  /**
   * Returns Object because a suspend function hands back either the Device or Kotlin's marker for
   * having suspended; the real result reaches the caller through p.
   */
  @Override
  public Object getDevice(final Continuation<? super at.apa.pdfwlclient.data.model.api.Device> p) {
    // LIMIT 1 keeps at most one row, since only the first row is mapped.
    final String _sql = "SELECT * FROM Device LIMIT 1";
    // Zero is the argument count, as the SQL has no placeholders; the statement comes from a pool
    // and is given back in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Lets cancelling the coroutine cancel the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means the read is not wrapped in a transaction; Room runs the Callable and resumes the
    // coroutine with its return value or exception.
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<at.apa.pdfwlclient.data.model.api.Device>() {
      @Override
      public at.apa.pdfwlclient.data.model.api.Device call() throws Exception {
        // false asks Room not to copy the cursor into memory, so the cursor has to stay open until
        // mapping ends.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Every index is looked up by name before any row is read, so a table lacking one of
          // these columns throws IllegalArgumentException even when it holds no rows.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAboId = CursorUtil.getColumnIndexOrThrow(_cursor, "aboId");
          final int _cursorIndexOfIsAdminDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdminDevice");
          final int _cursorIndexOfIsAlwaysAuthorized = CursorUtil.getColumnIndexOrThrow(_cursor, "isAlwaysAuthorized");
          final int _cursorIndexOfClientVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "clientVersion");
          final int _cursorIndexOfIsDeviceLog = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeviceLog");
          final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceType");
          final int _cursorIndexOfLocale = CursorUtil.getColumnIndexOrThrow(_cursor, "locale");
          final int _cursorIndexOfPushToken = CursorUtil.getColumnIndexOrThrow(_cursor, "pushToken");
          final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
          final int _cursorIndexOfRegistrationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationTime");
          // The column freedaysExpiredTime feeds the twelfth constructor argument.
          final int _cursorIndexOfFreeDaysExpired = CursorUtil.getColumnIndexOrThrow(_cursor, "freedaysExpiredTime");
          final int _cursorIndexOfOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "osVersion");
          final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceModel");
          final int _cursorIndexOfAboLoggedIn = CursorUtil.getColumnIndexOrThrow(_cursor, "aboLoggedIn");
          final at.apa.pdfwlclient.data.model.api.Device _result;
          // moveToFirst is false on an empty cursor, which leads to the null result.
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            // Each column is tested for SQL NULL before reading, so NULL flags and times stay null
            // instead of being read as 0.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpAboId;
            if (_cursor.isNull(_cursorIndexOfAboId)) {
              _tmpAboId = null;
            } else {
              _tmpAboId = _cursor.getString(_cursorIndexOfAboId);
            }
            final Boolean _tmpIsAdminDevice;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfIsAdminDevice)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsAdminDevice);
            }
            // Flags are stored as integers: 0 gives false and any other value gives true, e.g. 1
            // or 2 gives true, while NULL stays null.
            _tmpIsAdminDevice = _tmp == null ? null : _tmp != 0;
            final Boolean _tmpIsAlwaysAuthorized;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfIsAlwaysAuthorized)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsAlwaysAuthorized);
            }
            _tmpIsAlwaysAuthorized = _tmp_1 == null ? null : _tmp_1 != 0;
            final String _tmpClientVersion;
            if (_cursor.isNull(_cursorIndexOfClientVersion)) {
              _tmpClientVersion = null;
            } else {
              _tmpClientVersion = _cursor.getString(_cursorIndexOfClientVersion);
            }
            final Boolean _tmpIsDeviceLog;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfIsDeviceLog)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsDeviceLog);
            }
            _tmpIsDeviceLog = _tmp_2 == null ? null : _tmp_2 != 0;
            final String _tmpDeviceType;
            if (_cursor.isNull(_cursorIndexOfDeviceType)) {
              _tmpDeviceType = null;
            } else {
              _tmpDeviceType = _cursor.getString(_cursorIndexOfDeviceType);
            }
            final String _tmpLocale;
            if (_cursor.isNull(_cursorIndexOfLocale)) {
              _tmpLocale = null;
            } else {
              _tmpLocale = _cursor.getString(_cursorIndexOfLocale);
            }
            final String _tmpPushToken;
            if (_cursor.isNull(_cursorIndexOfPushToken)) {
              _tmpPushToken = null;
            } else {
              _tmpPushToken = _cursor.getString(_cursorIndexOfPushToken);
            }
            final String _tmpRegion;
            if (_cursor.isNull(_cursorIndexOfRegion)) {
              _tmpRegion = null;
            } else {
              _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
            }
            final Date _tmpRegistrationTime;
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfRegistrationTime)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfRegistrationTime);
            }
            // The long value, or null for a NULL column, is turned into a Date by the converter.
            _tmpRegistrationTime = dateConverter.fromTimestamp(_tmp_3);
            final Date _tmpFreedaysExpiredTime;
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfFreeDaysExpired)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfFreeDaysExpired);
            }
            _tmpFreedaysExpiredTime = dateConverter.fromTimestamp(_tmp_4);
            final String _tmpOsVersion;
            if (_cursor.isNull(_cursorIndexOfOsVersion)) {
              _tmpOsVersion = null;
            } else {
              _tmpOsVersion = _cursor.getString(_cursorIndexOfOsVersion);
            }
            final String _tmpDeviceModel;
            if (_cursor.isNull(_cursorIndexOfDeviceModel)) {
              _tmpDeviceModel = null;
            } else {
              _tmpDeviceModel = _cursor.getString(_cursorIndexOfDeviceModel);
            }
            final Boolean _tmpAboLoggedIn;
            final Integer _tmp_5;
            if (_cursor.isNull(_cursorIndexOfAboLoggedIn)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getInt(_cursorIndexOfAboLoggedIn);
            }
            _tmpAboLoggedIn = _tmp_5 == null ? null : _tmp_5 != 0;
            // Arguments are positional, so their order must follow the Device constructor exactly;
            // two swapped String or Boolean columns would still compile.
            _result = new at.apa.pdfwlclient.data.model.api.Device(_tmpId,_tmpAboId,_tmpIsAdminDevice,_tmpIsAlwaysAuthorized,_tmpClientVersion,_tmpIsDeviceLog,_tmpDeviceType,_tmpLocale,_tmpPushToken,_tmpRegion,_tmpRegistrationTime,_tmpFreedaysExpiredTime,_tmpOsVersion,_tmpDeviceModel,_tmpAboLoggedIn);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Runs even if mapping throws: the cursor is closed and then the pooled statement
          // released, so neither is left open on failure.
          _cursor.close();
          _statement.release();
        }
      }
    }, p);
  }

  /**
   * Returns the shared immutable empty list from Collections; adding to it throws
   * UnsupportedOperationException.
   */
  public static List<Object> emptyList() {
    return Collections.emptyList();
  }
}
