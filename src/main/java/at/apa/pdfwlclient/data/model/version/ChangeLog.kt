package at.apa.pdfwlclient.data.model.version

/**
 * The changelog asset: its versions in file order.
 */
data class ChangeLog(
    val changeLogVersionList: List<ChangeLogVersion>
)
