package userproperty

/**
 * A property of the user that the statistics tracker sends along with its events.
 */
interface UserProperty {
    val key: String
    val value: String
}
