// Stand-in for the Mapp Intelligence SDK's createCustomParam (webtrekk.android.sdk; not served by any registry
// here), under the name app/analytics/TrackingParams.kt uses: the custom parameter key is prefix + index.
package tracking

object ParamResolver {
    fun resolve(scope: ParamScope, index: Int): String = scope.value + index
}
