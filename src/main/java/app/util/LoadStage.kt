/*
 * Enumerates five load stages: overall, parsing, download, database and zip.
 */
package app.util

enum class LoadStage {
    Overall,
    Parsing,
    Download,
    Database,
    Zip
}
