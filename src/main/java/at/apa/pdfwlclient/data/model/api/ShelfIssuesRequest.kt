/*
 * Serializable paging query whose defaults are page 0, size 1 and null criteria.
 */
package at.apa.pdfwlclient.data.model.api

import kotlinx.serialization.Serializable

@Serializable
data class ShelfIssuesRequest(val page:Int=0,
                              val size:Int=1,
                              val criteria:ShelfIssuesRequestCriteria?=null)
