package at.apa.pdfwlclient

import android.os.Build
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import testing.HostRunner
import org.robolectric.RuntimeEnvironment

@RunWith(HostRunner::class)
class ProbeTest {
    @Test
    fun appStarts() {
        assertEquals(35, Build.VERSION.SDK_INT)
        val app = RuntimeEnvironment.getApplication()
        assertEquals(APAWlApp::class.java, app.javaClass)
    }
}
