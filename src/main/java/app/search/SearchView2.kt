/*
 * The view side of a search screen. Callers push archive criteria and their updates, regions with
 * the current filter, search results, the active search type, issue details and issue navigation
 * through it. showLoading overrides the BaseView declaration.
 */
package app.search

import at.apa.pdfwlclient.data.model.api.ArchiveCriteriaResponse
import at.apa.pdfwlclient.data.model.api.IssueResponse
import at.apa.pdfwlclient.data.model.api.RegionGroupWithRegions
import app.ui.BaseView

interface SearchView2 : BaseView {

    fun showArchiveCriteria(archiveCriteriaResponse: ArchiveCriteriaResponse)

    override fun showLoading()

    fun showEmpty()

    fun showArchiveCriteriaUpdate(archiveCriteriaResponse: ArchiveCriteriaResponse)

    fun showRegions(regions: List<RegionGroupWithRegions>, currentFilter: CurrentFilter)

    fun showIssueDetail(issueResponse: IssueResponse, searchResult: SearchResult)

    fun showIssue(issueId: String)

    fun showSearchType(searchType: SearchType)

    fun showSearchResults(searchResults: MutableList<SearchResult>)
}
