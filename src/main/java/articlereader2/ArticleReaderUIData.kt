/*
 * Bundles one issue with its flattened news items, drawer sections and a string-to-string page
 * position map.
 */
package articlereader2

import at.apa.pdfwlclient.data.model.issue.Issue

data class ArticleReaderUIData(
        val issue: Issue,
        val newsItemsWithSection: List<NewsItemWithSection>,
        val contentDrawerSections: List<ContentDrawerSection>,
        val subIssueAbsolutePagePositionMap: Map<String, String>
)
