package presenter

import app.ui.BaseView
import at.apa.pdfwlclient.ui.BasePresenter
import javax.inject.Inject

/**
 * Presenter of the settings screen; the fragment attaches and detaches its view.
 */
class PreferenceFragmentPresenter @Inject constructor() : BasePresenter<BaseView>()
