package backend

/**
 * The backend stand-in of a test, shared by the test host and the app under test (the test runner
 * keeps package `backend` out of Robolectric's sandbox, so both see this one instance). Every test
 * gets a fresh one, started from the data files.
 */
object TestBackend {
    @Volatile
    var server: BackendServer? = null
        private set

    fun restart(): BackendServer {
        server?.stop()
        return BackendServer(BackendServer.defaultDataDir(), 0).start().also {
            server = it
            System.setProperty("backend.url", it.baseUrl)
        }
    }
}
