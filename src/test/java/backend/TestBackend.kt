package backend

/**
 * The backend stand-in of a test JVM, shared by the test host and the app under test (the test
 * runner keeps package `backend` out of Robolectric's sandbox, so both see this one instance).
 */
object TestBackend {
    val server: BackendServer by lazy {
        BackendServer(BackendServer.defaultDataDir(), 0).start().also { System.setProperty("backend.url", it.baseUrl) }
    }
}
