package testing

import backend.TestBackend
import java.lang.reflect.Method
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.internal.bytecode.Sandbox

/**
 * Robolectric as the app's host: the backend stand-in runs before the app starts, and, like a
 * device, the host creates the manifest's content providers (androidx.startup's WorkManager
 * initializer, the file provider) before Application.onCreate.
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
        // the app-state listeners as in a fresh process: the earlier tests' apps would hear of every later start
        (sandbox.robolectricClassLoader.loadClass("app.util.AppStateTracker").getDeclaredField("appStateListeners")
            .apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}
