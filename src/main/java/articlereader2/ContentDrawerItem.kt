/*
 * Root of the content drawer's closed hierarchy of sections and rows.
 */
package articlereader2

sealed class ContentDrawerItem
