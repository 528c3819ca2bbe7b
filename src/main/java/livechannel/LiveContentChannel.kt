/*
 * Serializable value for one live channel: id, login flag, not-authorized url, description, url
 * and last-modified text, with equality, hashing and a string form over all six fields.
 */
package livechannel

import java.io.Serializable

class LiveContentChannel(
        val id: String,
        var isLoginrequired: Boolean,
        var notAuthorizedUrl: String,
        var description: String,
        var url: String,
        private var lastModified: String
) : Serializable {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is LiveContentChannel) return false

    if (id != other.id) return false
    if (isLoginrequired != other.isLoginrequired) return false
    if (notAuthorizedUrl != other.notAuthorizedUrl) return false
    if (description != other.description) return false
    if (url != other.url) return false
    if (lastModified != other.lastModified) return false

    return true
  }

  /**
   * Uses the 31-multiplier scheme and counts the flag as 1 or 0, so channels that equals treats as
   * the same also hash alike.
   */
  override fun hashCode(): Int {
    var result = id.hashCode()
    result = 31 * result + (if (isLoginrequired) 1 else 0)
    result = 31 * result + notAuthorizedUrl.hashCode()
    result = 31 * result + description.hashCode()
    result = 31 * result + url.hashCode()
    result = 31 * result + lastModified.hashCode()
    return result
  }

  override fun toString(): String =
          "LiveContentChannel(id=$id, isLoginrequired=$isLoginrequired, notAuthorizedUrl=$notAuthorizedUrl, description=$description, url=$url, lastModified=$lastModified)"


  companion object {
    /**
     * A fixed serial version keeps Java deserialization of stored instances working while this
     * number stays unchanged.
     */
    private const val serialVersionUID = -1334840738735848357L
  }
}
