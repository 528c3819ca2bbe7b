package app.model

import androidx.room.Embedded
import androidx.room.Relation

/**
 * Room fills items with the loadable items of the group.
 */
data class ContentGroupWithItems(
    @Embedded val group: ContentGroup,
    @Relation(
        parentColumn = "groupId",
        entityColumn = "groupId"
    )
    val items: List<LoadableItem>
)
