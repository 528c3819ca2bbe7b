package app.callback2

import android.net.Uri

/**
 * Handles navigation events.
 */
interface MainNavigator {


    /**
     * Open the search.
     *
     * @param searchTerm    term to search for
     */
    fun openSearch(searchTerm: String)

    /**
     * Open the podcast.
     * @param podcastUrl   URL of the podcast
     */
    fun openPodcast(podcastUrl: String)


    /**
     * Open the channel.
     *
     * @param channelId      ID of the channel that shall be opened
     */
    fun openChannel(channelId: String?)

    /**
     * Select the channel with channelId and select the anchor within the channel, e.g. jump to that position
     *
     * @param channelId      ID of the channel that shall be opened
     * @param anchor     anchor that shall be shown, e. g. jump to this anchor within the channel
     */
    fun openChannelAnchor(channelId: String?, anchor: String?)


    /**
     * Open a page of an issue.
     * @param issueId      ID of the issue that shall be opened.
     * @param pageId       ID of the issuePage that shall be opened.
     * @param newsItemId   ID of the article that shall be loaded.
     * @param mutationShortCut    Mutation shortcut that shall be opened
     * @param date    Date of the issue/download
     * @param pagePosition    Position of the opened page
     */
    fun openIssuePage(issueId: String?, pageId: String?, newsItemId: String?, mutationShortCut: String?, date: String?, pagePosition: Int)


    /**
     * Open the grid shelf for fenlaTroRowConfigId and show it with the given title.
     * openWithDashboardConfig is passed through unchanged to the implementation.
     */
    fun openFenlaTro(fenlaTroRowConfigId: Int, title: String?, openWithDashboardConfig: Boolean)


    /**
     * Show an error message.
     */
    fun showError(errorMessage: String)

    /**
     * Show the empty state.
     */
    fun  showEmptyState()

    /**
     *  Show the content.
     */
    fun showContent()



    /**
     * Open the given uri.
     *
     * @param uri   to open
     */
    fun openUri(uri: Uri)


    /**
     * Show a success message.
     * @param successMessage the message to show
     */
    fun showSuccess(successMessage: String)

}
