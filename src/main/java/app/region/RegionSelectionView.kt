/*
 * Contract for a region selection screen; showError and provideContext default to BaseView's
 * snackbar and view-context methods.
 */
package app.region

import at.apa.pdfwlclient.data.model.api.Region
import at.apa.pdfwlclient.data.model.api.RegionGroupWithRegions
import app.ui.BaseView

interface RegionSelectionView : BaseView {

    fun showEmptyState()

    fun showSelectedRegion(selectedRegion: Region)

    fun showRegionGroups(regionGroupsWithRegions: List<RegionGroupWithRegions>)

    fun hideProgress()

    fun showError(errorMessage: String) = showSnackbarText(errorMessage)

    fun provideContext() = getViewContext()

}
