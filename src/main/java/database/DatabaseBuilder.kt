/*
 * Collects pool, idle-timeout, WAL and statement-cache settings on a builder that is tied to one
 * SQLite driver and one set of credentials. build then hands all of them to an AppConfiguration.
 * Each setter returns the builder, so calls chain in any order, and a value that is never set
 * keeps its default.
 */
package database

import android.database.sqlite.SQLiteOpenHelper
import app.configuration.AppConfiguration

/**
 * Builds the statistics tracker's configuration around its database.
 */
object DatabaseBuilder {

    class DatabaseConfigBuilder(
        private val driver: SQLiteOpenHelper,
        private val credentials: DbCredentials
    ) {
        /**
         * Defaults: one pooled connection, idle timeout 0, WAL off and cache size 0. No setter
         * checks its value, so zero or negative numbers pass through unchanged.
         */
        private var poolSize = 1
        private var idleTimeout = 0
        private var walEnabled = false
        private var cacheSize = 0

        fun setPoolSize(poolSize: Int) = apply { this.poolSize = poolSize }

        /**
         * Seconds an unused database connection stays open.
         */
        fun setIdleTimeout(idleTimeout: Int) = apply { this.idleTimeout = idleTimeout }

        fun setWalEnabled(walEnabled: Boolean) = apply { this.walEnabled = walEnabled }

        /**
         * Number of prepared statements the database keeps.
         */
        fun setCacheSize(cacheSize: Int) = apply { this.cacheSize = cacheSize }

        /**
         * Reads the current values on each call without resetting them, so a later build reflects
         * any setters called in between.
         */
        fun build(): AppConfiguration = AppConfiguration(
            driver = driver,
            credentials = credentials,
            poolSize = poolSize,
            idleTimeout = idleTimeout,
            walEnabled = walEnabled,
            cacheSize = cacheSize
        )
    }
}
