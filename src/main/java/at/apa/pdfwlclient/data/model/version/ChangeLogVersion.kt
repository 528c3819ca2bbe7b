package at.apa.pdfwlclient.data.model.version

/**
 * The changes of one app version.
 */
data class ChangeLogVersion(
    val version: String,
    val changeList: List<Change>
)
