package at.apa.pdfwlclient.pdfreader.pdfreadernavigation.model

/**
 * One ressort of the PDF reader navigation: its name and the absolute position of its first page.
 */
data class PdfReaderNavigationRessort(
    val absolutePageNumber: Int,
    val name: String,
) {
    fun pagePosition() = absolutePageNumber
}
