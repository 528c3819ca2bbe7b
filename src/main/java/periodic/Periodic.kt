package periodic

import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Runs [action] in [scope] after [initialDelay] and then every [interval] until the returned job is
 * cancelled. A failing run does not stop the later runs.
 */
fun startPeriodic(
    scope: CoroutineScope,
    interval: Duration,
    initialDelay: Duration,
    action: suspend () -> Unit
): Job = scope.launch {
    delay(initialDelay)
    while (isActive) {
        runCatching { action() }
        delay(interval)
    }
}
