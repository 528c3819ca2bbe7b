@file:JvmName("TimberUtilKt")

package app.util

fun rd.a_2.b_2.logInfo(msg: String, vararg args: Any) {
    v(getCallerTag()).j(msg, *args)
}

fun rd.a_2.b_2.logVerbose(msg: String, vararg args: Any) {
    v(getCallerTag()).a(msg, *args)
}

fun rd.a_2.b_2.logWarning(msg: String, vararg args: Any) {
    v(getCallerTag()).q(msg, *args)
}

fun rd.a_2.b_2.logDebug(msg: String, vararg args: Any) {
    v(getCallerTag()).c(msg, *args)
}

fun rd.a_2.b_2.logError(t: Throwable, msg: String, vararg args: Any) {
    v(getCallerTag()).e(t, msg, *args)
}

fun rd.a_2.b_2.logWtf(t: Throwable, msg: String, vararg args: Any) {
    v(getCallerTag()).s(t, msg, *args)
}

/**
 * The tag comes from the first stack frame whose class lacks "TimberUtil", this file's JvmName, as
 * in "[private] Foo:42". With no such frame it is just "[private] ".
 */
fun getCallerTag(): String {
    // first stack frame outside of this logging file
    val callerElement = Exception().stackTrace.find { element -> !element.className.contains("TimberUtil") }
    return "[private] ${callerElement?.let { element -> "${element.className.substringAfterLast('.')}:${element.lineNumber}" } ?: ""}"
}
