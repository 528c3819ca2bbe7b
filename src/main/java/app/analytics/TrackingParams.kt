/*
 * Resolves a fixed set of session-scoped and event-scoped parameters through ParamResolver and
 * exposes them as shared read-only properties.
 */
package app.analytics

import tracking.ParamResolver
import tracking.ParamScope

object TrackingParams {
    /**
     * Object properties are initialized on first access to TrackingParams, so all eleven resolve
     * calls run together at that moment, in declaration order.
     */
    val sessionParam821 = ParamResolver.resolve(ParamScope.SESSION_PARAM, 821)
    val sessionParam814 = ParamResolver.resolve(ParamScope.SESSION_PARAM, 814)
    val sessionParam804 = ParamResolver.resolve(ParamScope.SESSION_PARAM, 804)
    val sessionParam805 = ParamResolver.resolve(ParamScope.SESSION_PARAM, 805)
    val sessionParam815 = ParamResolver.resolve(ParamScope.SESSION_PARAM, 815)
    val eventParam910 = ParamResolver.resolve(ParamScope.EVENT_PARAM, 910)
    val eventParam911 = ParamResolver.resolve(ParamScope.EVENT_PARAM, 911)
    val eventParam912 = ParamResolver.resolve(ParamScope.EVENT_PARAM, 912)
    val eventParam913 = ParamResolver.resolve(ParamScope.EVENT_PARAM, 913)
    val eventParam914 = ParamResolver.resolve(ParamScope.EVENT_PARAM, 914)
    val eventParam915 = ParamResolver.resolve(ParamScope.EVENT_PARAM, 915)
}
