package app.issues.adapter

/**
 * Defines how the width of the ViewHolder gets resolved
 * [ItemSizeMode.FIXED_WIDTH] -> Defines a fixed width for the item and calculates the height accordingly
 * [ItemSizeMode.FIXED_HEIGHT] -> Defines a fixed height for the item and calculates the width accordingly
 */
enum class ItemSizeMode { FIXED_WIDTH, FIXED_HEIGHT, FIXED_HEIGHT_HERO, FIXED_WIDTH_HERO }
