package testing

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/**
 * Stands in for the device's "AndroidKeyStore" security provider (Robolectric has none): a key store and an AES key
 * generator that keep their keys in memory, while the JDK's own crypto does the work (the keys are plain AES keys, the
 * app's AES/GCM cipher comes from the JDK). Only what the app's encrypted preferences call (androidx.security's
 * MasterKeys, Tink's Android keystore client): the generator makes a key of the KeyGenParameterSpec's size under its
 * alias; the store loads (nothing to load), tells whether it has an alias and hands out its key. The HostRunner
 * registers a fresh one before each test's app starts, as on a fresh install.
 */
class AndroidKeyStore : Provider("AndroidKeyStore", "1.0", "the device's key store, in memory") {
    private val stored: MutableMap<String, SecretKey> = ConcurrentHashMap()

    init {
        service("KeyStore", "AndroidKeyStore") { Store() }
        service("KeyGenerator", "AES") { Generator() }
    }

    private fun service(type: String, algorithm: String, create: () -> Any) =
        putService(object : Service(this, type, algorithm, javaClass.name, null, null) {
            override fun newInstance(constructorParameter: Any?) = create()
        })

    private inner class Generator : KeyGeneratorSpi() {
        private val aes = KeyGenerator.getInstance("AES")
        private var alias = ""

        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            val spec = params as KeyGenParameterSpec
            alias = spec.keystoreAlias
            aes.init(spec.keySize, random ?: SecureRandom())
        }

        override fun engineInit(random: SecureRandom?) = aes.init(random)
        override fun engineInit(keysize: Int, random: SecureRandom?) = aes.init(keysize, random)
        override fun engineGenerateKey(): SecretKey = aes.generateKey().also { stored[alias] = it }
    }

    private inner class Store : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineGetKey(alias: String, password: CharArray?): Key? = stored[alias]
        override fun engineContainsAlias(alias: String) = alias in stored
        override fun engineIsKeyEntry(alias: String) = alias in stored
        override fun engineDeleteEntry(alias: String) { stored.remove(alias) }
        override fun engineAliases() = Collections.enumeration(stored.keys)
        override fun engineSize() = stored.size
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineGetCreationDate(alias: String): java.util.Date? = null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineStore(stream: OutputStream?, password: CharArray?) = throw UnsupportedOperationException()
    }
}
