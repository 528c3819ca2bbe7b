/*
 * Drawer entry that groups rows under one section title.
 */
package articlereader2

class ContentDrawerSection(
        val sectionTitle: String,
        val rows: List<ContentDrawerRow>
) : ContentDrawerItem()
