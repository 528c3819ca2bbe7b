/*
 * Optional details for opening an issue: a background flag, a target news item or page, and a push
 * message and image. By default it is not a background download and every other field is null.
 */
package issue.open

data class IssueOpenMetaData(val isBackgroundDownload: Boolean = false,
                             val newsItemId: String? = null,
                             val pageId: String? = null,
                             val pagePosition: Int? = null,
                             val pushMessage: String? = null,
                             val pushImage: String? = null)
