/*
 * Creates an SQLiteOpenHelper for statistic_tracker.db at schema version 1, built on the
 * application context. When the database file is first created, the helper sets up two key-value
 * tables, config and user_property, and a statistic_event table keyed by an autoincrement id.
 */
package driver

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Creates the SQLite driver of the statistics tracker's database.
 */
object DriverFactory {

    /**
     * A different name opens a different database file, and data already stored stays in the old
     * one.
     */
    private const val DATABASE_NAME = "statistic_tracker.db"
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade instead of onCreate for databases that
     * already exist.
     */
    private const val DATABASE_VERSION = 1

    /**
     * Each call returns a new helper instance. The application context keeps the helper from
     * holding on to an activity.
     */
    fun createDriver(context: Context): SQLiteOpenHelper =
        object : SQLiteOpenHelper(context.applicationContext, DATABASE_NAME, null, DATABASE_VERSION) {
            // Runs only when the file does not exist yet, so a schema change here does not reach
            // databases created earlier.
            override fun onCreate(db: SQLiteDatabase) {
                // key is the primary key, so a plain insert of a key that is already stored fails.
                db.execSQL("CREATE TABLE config (key TEXT PRIMARY KEY NOT NULL, value TEXT NOT NULL)")
                db.execSQL("CREATE TABLE user_property (key TEXT PRIMARY KEY NOT NULL, value TEXT NOT NULL)")
                // Each event row holds its session id, a created_at number and the event as text
                // in payload.
                db.execSQL(
                    "CREATE TABLE statistic_event (id INTEGER PRIMARY KEY AUTOINCREMENT, session_id TEXT NOT NULL, " +
                        "created_at INTEGER NOT NULL, payload TEXT NOT NULL)"
                )
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
}
