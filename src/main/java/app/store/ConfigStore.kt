/*
 * Keeps the tracker's key/value configuration, its user properties and a queue of pending events
 * in three SQLite tables reached through one open helper. Events go in one at a time with
 * insertEvent, come out oldest first in batches with getEvents, and are removed by id with
 * deleteEvents once handled. The stored id is what links a batch that was read to its later
 * deletion.
 */
package app.store

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The statistics tracker's local store (SQLite): its configuration values, the user properties and
 * the events waiting to be sent.
 */
class ConfigStore(private val driver: SQLiteOpenHelper) {

    data class StoredEvent(
        val id: Long,
        val sessionId: String,
        val createdAt: Long,
        val payload: String
    )

    /**
     * Each access asks the helper for its writable database, which the helper opens on first use.
     */
    private val database: SQLiteDatabase
        get() = driver.writableDatabase

    /**
     * Returns the first matching value, or null when no row has the key.
     */
    fun getValue(key: String): String? =
        database.query("config", arrayOf("value"), "key = ?", arrayOf(key), null, null, null).use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        }

    fun putValue(key: String, value: String) {
        // With CONFLICT_REPLACE, a row that clashes on a unique column is replaced instead of the
        // insert failing.
        database.insertWithOnConflict("config", null, ContentValues().apply {
            put("key", key)
            put("value", value)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun putUserProperty(key: String, value: String) {
        database.insertWithOnConflict("user_property", null, ContentValues().apply {
            put("key", key)
            put("value", value)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * Rows are read in key order, and the LinkedHashMap keeps that order for callers.
     */
    fun getUserProperties(): Map<String, String> =
        database.query("user_property", arrayOf("key", "value"), null, null, null, null, "key").use { cursor ->
            val properties = LinkedHashMap<String, String>()
            while (cursor.moveToNext()) {
                properties[cursor.getString(0)] = cursor.getString(1)
            }
            properties
        }

    fun insertEvent(sessionId: String, createdAt: Long, payload: String) {
        database.insert("statistic_event", null, ContentValues().apply {
            put("session_id", sessionId)
            put("created_at", createdAt)
            put("payload", payload)
        })
    }

    /**
     * The oldest [limit] stored events.
     */
    fun getEvents(limit: Int): List<StoredEvent> =
        database.query(
            "statistic_event", arrayOf("id", "session_id", "created_at", "payload"),
            null, null, null, null, "id", limit.toString()
        ).use { cursor ->
            val events = ArrayList<StoredEvent>()
            while (cursor.moveToNext()) {
                events.add(StoredEvent(cursor.getLong(0), cursor.getString(1), cursor.getLong(2), cursor.getString(3)))
            }
            events
        }

    /**
     * Runs every delete in one transaction. Unless setTransactionSuccessful is reached,
     * endTransaction rolls all of them back, so a failure partway leaves the queue as it was.
     */
    fun deleteEvents(ids: List<Long>) {
        database.beginTransaction()
        try {
            ids.forEach { id -> database.delete("statistic_event", "id = ?", arrayOf(id.toString())) }
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }
}
