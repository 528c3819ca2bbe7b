/*
 * Marker view contract for PodcastPresenter, adding nothing beyond BaseView.
 */
package app.injection

import app.ui.BaseView

interface PodcastView : BaseView
