/*
 * View contract for a home screen that lists ressorts and shows a region name.
 */
package accessibility

import app.callback2.HomeView
import at.apa.pdfwlclient.data.model.AccessibilityIssue

interface AccessibilityIssueView : HomeView {

  fun showRessorts(accessibilityIssues: List<AccessibilityIssue>)

  fun showRegion(regionName: String)
}
