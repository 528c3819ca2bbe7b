/*
 * Drawer row that refers to one news item by its id.
 */
package articlereader2

class ContentDrawerRow(
        val rowTitle: String,
        val lead: String,
        val newsItemId: String
) : ContentDrawerItem()
