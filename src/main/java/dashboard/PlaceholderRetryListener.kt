package dashboard

/**
 * A dashboard web widget whose page could not be loaded; it shows its placeholder until the page
 * is loaded again.
 */
interface PlaceholderRetryListener {
    fun showPlaceholder()
}
