// Stand-in for the Mapp Intelligence SDK's ParamType enum (webtrekk.android.sdk.ParamType; not served by any
// registry here), under the name app/analytics/TrackingParams.kt uses. value is the SDK's parameter prefix.
package tracking

enum class ParamScope(val value: String) {
    SESSION_PARAM("cs"),
    EVENT_PARAM("ck"),
}
