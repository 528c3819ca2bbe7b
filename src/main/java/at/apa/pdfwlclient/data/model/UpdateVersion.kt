/*
 * Classifies an app start relative to the previously installed version: one integer level, written
 * by the setter methods and read through the matching is-properties, plus the old version string.
 * Each setter overwrites the same field, so at most one classification holds at a time.
 */
package at.apa.pdfwlclient.data.model

class UpdateVersion {

    var oldVersion: String

    // -1 until one of the level setters has been called
    var level = -1
        private set

    init {
        oldVersion = ""
    }

    /**
     * All five is-checks are false while level is still -1.
     */
    val isNoUpdate: Boolean
        get() = level == LEVEL_NONE

    fun setNoUpdate() {
        level = LEVEL_NONE
    }

    val isFirstInstallation: Boolean
        get() = level == LEVEL_FIRST

    fun setFirstInstallation() {
        level = LEVEL_FIRST
    }

    val isBugfix: Boolean
        get() = level == LEVEL_BUGFIX

    fun setBugfix() {
        level = LEVEL_BUGFIX
    }

    val isMinor: Boolean
        get() = level == LEVEL_MINOR

    fun setMinor() {
        level = LEVEL_MINOR
    }

    val isMajor: Boolean
        get() = level == LEVEL_MAJOR

    fun setMajor() {
        level = LEVEL_MAJOR
    }

    override fun toString(): String {
        return "UpdateVersion {level=$level, oldVersion=$oldVersion}"
    }

    companion object {
        /*
      FIRST => first installation of the app
      NONE  => there is no update
     */
        private const val LEVEL_NONE = 0
        /**
         * Each level needs its own value, because every is-check compares level against exactly
         * one of these constants.
         */
        private const val LEVEL_FIRST = 1
        private const val LEVEL_BUGFIX = 2
        private const val LEVEL_MINOR = 3
        private const val LEVEL_MAJOR = 4
    }
}
