/*
 * Contract for starting an issue download that reports progress through the given callbacks.
 */
package issue.open

interface IssueDownloader {

    fun download(downloadInfoWrapper: DownloadInfoWrapper, callbacks: IssueOpenCallbacks)
}
