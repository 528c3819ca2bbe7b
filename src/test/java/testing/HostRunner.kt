package testing

import backend.TestBackend
import java.lang.reflect.Method
import java.security.Provider
import java.security.Security
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.internal.bytecode.Sandbox

/**
 * Robolectric as the app's host: the backend stand-in runs before the app starts, and, like a
 * device, the host creates the manifest's content providers (androidx.startup's WorkManager
 * initializer, the file provider) before Application.onCreate, and it has the "AndroidKeyStore" security provider
 * (AndroidKeyStore.kt).
 */
class HostRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("backend").build()

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        TestBackend.restart()
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType)
            .invoke(environment, true)
        // WorkManager as on a fresh install: its process-wide instance would stay bound to the previous test's app
        mapOf("androidx.work.impl.WorkManagerImpl" to listOf("sDelegatedInstance", "sDefaultInstance"),
            "androidx.startup.AppInitializer" to listOf("sInstance")).forEach { (type, fields) ->
            val loaded = sandbox.robolectricClassLoader.loadClass(type)
            fields.forEach { loaded.getDeclaredField(it).apply { isAccessible = true }.set(null, null) }
        }
        // the app-state listeners and the screens' states as in a fresh process: the earlier tests' apps would hear of
        // every later start, and their screens left open would keep the app in the foreground
        val appState = sandbox.robolectricClassLoader.loadClass("app.util.AppStateTracker")
        (appState.getDeclaredField("appStateListeners").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        (appState.getDeclaredField("instanceStates").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // the device's key store, empty as on a fresh install, from the sandbox's classes (it reads the app's KeyGenParameterSpec)
        Security.removeProvider("AndroidKeyStore")
        Security.addProvider(sandbox.robolectricClassLoader.loadClass("testing.AndroidKeyStore").getConstructor().newInstance() as Provider)
        settleMainThread(sandbox)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    /**
     * The earlier test's app may still post to the main thread (a download running on, its requests now failing);
     * Robolectric runs such messages while it sets up the next app, before that app exists. Drops them until the
     * main thread's queue has stayed empty for a moment (at most 5 s).
     */
    private fun settleMainThread(sandbox: Sandbox) {
        val looper = sandbox.robolectricClassLoader.loadClass("android.os.Looper")
        val main = looper.getMethod("getMainLooper").invoke(null) ?: return
        val queue = looper.getMethod("getQueue").invoke(main)
        val reset = sandbox.robolectricClassLoader.loadClass("org.robolectric.shadows.ShadowPausedLooper").getMethod("resetLoopers")
        var quiet = 0
        for (i in 0 until 50) {
            if (queue.javaClass.getMethod("isIdle").invoke(queue) == true) { if (++quiet == 3) return } else { quiet = 0; reset.invoke(null) }
            Thread.sleep(100)
        }
    }
}
