package app.session

import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The statistics tracker's session: its id, and the scope its background work runs in. A failing
 * job does not cancel the others.
 */
class SessionStore : CoroutineScope {

    val sessionId: String = UUID.randomUUID().toString()

    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Default
}
