/*
 * Bundles issue details with a flag marking downloads started by a background push.
 */
package issue.open

import at.apa.pdfwlclient.data.model.api.IssueDetailsResponseWrapper

data class DownloadInfoWrapper(val issueDetailsResponseWrapper: IssueDetailsResponseWrapper, val fromBackgroundPush: Boolean)
