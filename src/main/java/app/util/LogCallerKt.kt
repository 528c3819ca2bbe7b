/*
 * Timber logging extensions that tag each message with the calling class and line. The JvmName
 * matters: getCallerTag skips stack frames whose class name contains "TimberUtil", which covers
 * every function here, including the JvmName aliases at the end. Renaming the file class would tag
 * messages with this file instead.
 */
@file:JvmName("TimberUtilKt")

package app.util

import timber.log.Timber

fun Timber.Forest.logInfo(msg: String, vararg args: Any) {
    tag(getCallerTag()).i(msg, *args)
}

fun Timber.Forest.logVerbose(msg: String, vararg args: Any) {
    tag(getCallerTag()).v(msg, *args)
}

fun Timber.Forest.logWarning(msg: String, vararg args: Any) {
    tag(getCallerTag()).w(msg, *args)
}

fun Timber.Forest.logDebug(msg: String, vararg args: Any) {
    tag(getCallerTag()).d(msg, *args)
}

fun Timber.Forest.logError(t: Throwable, msg: String, vararg args: Any) {
    tag(getCallerTag()).e(t, msg, *args)
}

fun Timber.Forest.logWtf(t: Throwable, msg: String, vararg args: Any) {
    tag(getCallerTag()).wtf(t, msg, *args)
}

fun getCallerTag(): String {
    // first stack frame outside of this logging file
    val callerElement = Exception().stackTrace.find { element -> !element.className.contains("TimberUtil") }
    return "[private] ${callerElement?.let { element -> "${element.className.substringAfterLast('.')}:${element.lineNumber}" } ?: ""}"
}

// Java-style call form `logVerbose(Timber.Forest, msg)` of the extensions above.

@JvmName("logVerboseOf")
fun logVerbose(forest: Timber.Forest, msg: String, vararg args: Any) = forest.logVerbose(msg, *args)

@JvmName("logWarningOf")
fun logWarning(forest: Timber.Forest, msg: String, vararg args: Any) = forest.logWarning(msg, *args)

@JvmName("logDebugOf")
fun logDebug(forest: Timber.Forest, msg: String, vararg args: Any) = forest.logDebug(msg, *args)

@JvmName("logErrorOf")
fun logError(forest: Timber.Forest, t: Throwable, msg: String, vararg args: Any) = forest.logError(t, msg, *args)
