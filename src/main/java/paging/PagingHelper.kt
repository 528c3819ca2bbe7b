package paging

/**
 * Keeps the paging state of a list that loads its pages one after another. Page 0 is the first
 * page; [loadNext] is asked for the following page while the last answer said there is one and no
 * load is running.
 */
class PagingHelper(private val loadNext: (page: Int) -> Unit) {

    var hasNext: Boolean = false

    private var loading: Boolean = false
    private var currentPage: Int = 0

    fun isLoading(): Boolean = loading

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun startLoading() {
        loading = true
    }

    fun finishLoading() {
        loading = false
    }

    /**
     * Back to the first page, e.g. after a new search.
     */
    fun reset() {
        currentPage = 0
        hasNext = false
        loading = false
    }

    fun loadNextPage() {
        if (!loading && hasNext) {
            loading = true
            currentPage++
            loadNext(currentPage)
        }
    }
}
