package at.apa.pdfwlclient.pdfreader.pdfreadernavigation.model

/**
 * One page of the PDF reader navigation. absolutePageNumber counts pages across all sub-issues
 * (it is the page's position in the navigation and in the reader), pageIndex restarts with each
 * sub-issue, and ressortCounter is the position of the page's ressort in the ressort list.
 * ratio is width / height of the page.
 */
data class PdfReaderNavigationPage(
    val pageNumber: String,
    val thumbnailPath: String,
    val isLast: Boolean,
    val absolutePageNumber: Int,
    val pageIndex: Int,
    val ressortCounter: Int,
    val ratio: Double,
) {
    fun index() = absolutePageNumber

    fun pagePosition() = absolutePageNumber

    fun ressortIndex() = ressortCounter

    fun ressortPosition() = ressortCounter
}
