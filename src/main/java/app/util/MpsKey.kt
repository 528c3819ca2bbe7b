/*
 * Names the keys used for platform, page and issue parameters.
 */
package app.util

enum class MpsKey {
    MPS_PLATFORM,
    MPS_PAGENR,
    MPS_MUTATIONSHORTCUT,
    MPS_ISSUEDATE,
    MPS_RESSORT
}
