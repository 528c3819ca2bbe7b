/*
 * Sorts loadable items by ascending order value, with the smallest order first.
 */
package app.issue

import app.model.LoadableItem

class ItemPriorityOrderComparator : Comparator<LoadableItem> {
    override fun compare(o1: LoadableItem, o2: LoadableItem): Int {
        return compareValues(o1.order, o2.order)
    }
}
