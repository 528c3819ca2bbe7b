package at.apa.pdfwlclient.data.model.version

/**
 * One entry of the changelog; [image] names the icon shown beside it.
 */
data class Change(
    val header: String,
    val text: String,
    val headerEnglish: String,
    val textEnglish: String,
    val image: String
)
