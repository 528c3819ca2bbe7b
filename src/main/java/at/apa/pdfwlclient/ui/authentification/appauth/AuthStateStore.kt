/*
 * Stores an AppAuth AuthState as a JSON string in a private SharedPreferences file and keeps one
 * copy of it in memory. The state getter loads the stored value on first use and publishes it
 * through a compare-and-set, so concurrent first readers end up sharing the same object.
 * replaceState writes to disk synchronously before it swaps the cached reference. The two update
 * methods change that cached object in place and then persist it. The companion hands out one
 * instance, held only weakly.
 */
package at.apa.pdfwlclient.ui.authentification.appauth

import android.content.Context
import androidx.annotation.AnyThread
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.TokenResponse
import org.json.JSONException
import timber.log.Timber

class AuthStateStore private constructor(context: Context) {
    /**
     * The file is named "AuthState" and holds a single key, "state", whose value is the serialized
     * JSON.
     */
    private val prefs = context.getSharedPreferences("AuthState", Context.MODE_PRIVATE)
    /**
     * Serializes reads and writes of the preferences. The in-memory cache is not guarded by this
     * lock.
     */
    private val lock = ReentrantLock()
    /**
     * Stays null until the first access to state. After that, replaceState keeps it pointing at
     * the most recently persisted object.
     */
    private val cachedState = AtomicReference<AuthState>()

    /**
     * Reads the current state.
     */
    @AnyThread
    private fun readState(): AuthState {
        Timber.d("OAuth -> readState")
        lock.withLock {
            // If nothing is stored, a fresh empty AuthState is returned without being written
            // back.
            val currentState = prefs.getString("state", null) ?: return AuthState()

            return try {
                AuthState.jsonDeserialize(currentState)
            } catch (ex: JSONException) {
                Timber.w("OAuth -> Failed to deserialize stored auth state - discarding")
                AuthState()
            }
        }
    }
    /**
     * Writes the provided state.
     */
    @AnyThread
    private fun writeState(state: AuthState?) {
        Timber.d("OAuth -> writeState")
        lock.withLock {
            val editor = prefs.edit()
            if (state == null) {
                // Removing the key means the next cold read produces an empty AuthState.
                editor.remove("state")
            } else {
                editor.putString("state", state.jsonSerializeString())
            }

            // commit() writes synchronously and returns false on failure. check then throws
            // IllegalStateException, so replaceState never reaches its cache update.
            check(editor.commit()) { "Failed to write state to shared prefs" }
        }
    }

    val currentAuthState: AuthState
        get() = state

    /**
     * Gets the current auth state.
     */
    @get:AnyThread
    val state: AuthState
        get() {
            if (cachedState.get() != null) {
                return cachedState.get()
            }

            // otherwise, make sure only one instance is used.
            val state = readState()
            // Two threads may both read from prefs. Only the first compareAndSet succeeds, and the
            // other thread returns the winner's instance, so all callers share one object.
            return if (cachedState.compareAndSet(null, state)) {
                state
            } else {
                cachedState.get()
            }
        }

    /**
     * Replaces the current auth state with the provided value.
     */
    @AnyThread
    fun replaceState(state: AuthState): AuthState {
        Timber.d("OAuth -> replace -> $state")
        // Persisting first means that a failed commit throws before the cached reference is
        // replaced.
        writeState(state)
        cachedState.set(state)
        return state
    }

    @AnyThread
    fun updateAfterAuthorization(
        response: AuthorizationResponse?,
        ex: AuthorizationException?
    ): AuthState {
        Timber.d("OAuth -> updateAfterAuthorization response=$response, ex=$ex")
        // current is the shared cached instance, so update() mutates it in place before it is
        // persisted.
        val current = state
        current.update(response, ex)
        return replaceState(current)
    }

    @AnyThread
    fun updateAfterTokenResponse(
        response: TokenResponse?,
        ex: AuthorizationException?
    ): AuthState {
        Timber.d("OAuth -> updateAfterTokenResponse response=$response, ex=$ex")
        val current = state
        current.update(response, ex)
        return replaceState(current)
    }

    companion object {
        /**
         * The weak reference lets the store be garbage-collected once no caller holds it.
         * getInstance then creates a new one, which re-reads prefs on the next state access.
         */
        private val instanceRef = AtomicReference<WeakReference<AuthStateStore?>>(
            WeakReference<AuthStateStore?>(null)
        )

        /**
         * Obtains the shared instance, creating it from the application context if needed.
         */
        @AnyThread
        fun getInstance(context: Context): AuthStateStore {
            var manager = instanceRef.get().get()
            if (manager == null) {
                // Using the application context keeps the store from holding a reference to the
                // calling activity or service.
                manager = AuthStateStore(context.applicationContext)
                instanceRef.set(WeakReference(manager))
            }

            return manager
        }
    }
}
