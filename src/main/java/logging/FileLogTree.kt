package logging

import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.logging.FileHandler
import java.util.logging.Formatter
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import timber.log.Timber

/**
 * Logs all logs to a file
 */
class FileLogTree(logFilePath: String) : Timber.DebugTree() {

    private val logEvents = PublishSubject.create<Pair<Level, String>>()
    private val logger = MpsFileLogger.createLogger(logFilePath)
    private val subscription = logEvents
        .observeOn(Schedulers.io())
        .subscribeOn(Schedulers.io())
        .subscribe { (level, message) -> logger.log(level, message) }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // Do not log messages for private tags
        if (tag?.contains("[private]") == false) {
            // Only the level and text are queued; the tag and throwable are dropped, and the file
            // write happens on the scheduler, not the caller's thread.
            logEvents.onNext(Pair(toLevel(priority), message))
        }
    }

    private fun toLevel(priority: Int): Level {
        return when (priority) {
            Log.INFO, Log.DEBUG, Log.VERBOSE -> Level.INFO
            Log.WARN -> Level.WARNING
            Log.ERROR, Log.ASSERT -> Level.SEVERE
            else -> Level.FINEST
        }
    }

    private class MpsFileLogger : Logger("MpsFileLogger", null) {
        companion object Factory {
            fun createLogger(logFilePath: String): Logger {
                val logger = MpsFileLogger()
                try {
                    // append the log records to the given file
                    val fh = FileHandler(logFilePath, 1024 * 1000, 1, true)
                    fh.formatter = RecordFormatter()
                    logger.addHandler(fh)
                } catch (e: Exception) {
                    // On failure the logger has no handler, so records are silently discarded
                    // instead of throwing.
                    Timber.e(e, "Creating file logger failed")
                }
                return logger
            }
        }
    }

    private class RecordFormatter : Formatter() {
        private val dateFormat = SimpleDateFormat("dd/MM HH:mm:ss", Locale.getDefault())
        override fun format(record: LogRecord?): String {
            return if (record != null) {
                // Example line: "05/03 14:07:09 - text". No year is written.
                dateFormat.format(Date(record.millis)) + " - " + record.message + "\n"
            } else {
                ""
            }
        }
    }
}
