/*
 * Stand-in for the Android Keystore (the JCA provider "AndroidKeyStore" a device has, and
 * Robolectric has not): the keystore that androidx.security MasterKeys / EncryptedSharedPreferences
 * (through Tink) and CryptographyManager use. It makes AES keys from a KeyGenParameterSpec
 * (KeyGenerator "AES" of this provider) and keeps them under their alias (KeyStore
 * "AndroidKeyStore"); the keys are the plain AES keys the default provider's ciphers take.
 * A device keystore keeps keys across restarts: here they are kept in memory, and also in the file
 * the system property androidkeystore.file names, when it is set.
 *
 * Not installed by the app: what starts the app here (the tests, the start command) calls
 * AndroidKeyStoreProvider.install() first.
 */
package androidkeystore

import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyStoreException
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Base64
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.Properties
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

class AndroidKeyStoreProvider : Provider(NAME, "1.0", "Stand-in for the Android Keystore: AES keys by alias") {
    init {
        put("KeyStore.$NAME", AndroidKeyStoreSpi::class.java.name)
        put("KeyGenerator.AES", AesKeyGenerator::class.java.name)
    }

    companion object {
        const val NAME = "AndroidKeyStore"
        /** The system property naming the file the keys are kept in (optional). */
        const val FILE_PROPERTY = "androidkeystore.file"

        /** Adds the provider to the JCA once; later calls do nothing. */
        @JvmStatic
        fun install() {
            if (Security.getProvider(NAME) == null) Security.addProvider(AndroidKeyStoreProvider())
        }
    }
}

/**
 * The keys, by alias, with the time each was made; shared by every KeyStore instance, as the
 * device's keystore is.
 */
internal object KeyTable {
    private class Entry(val key: SecretKey, val created: Date)

    private val entries = LinkedHashMap<String, Entry>()
    private var loadedFrom: String? = null

    @Synchronized
    fun get(alias: String): SecretKey? = load().let { entries[alias]?.key }

    @Synchronized
    fun created(alias: String): Date? = load().let { entries[alias]?.created }

    @Synchronized
    fun aliases(): List<String> = load().let { entries.keys.toList() }

    @Synchronized
    fun put(alias: String, key: SecretKey) {
        load()
        entries[alias] = Entry(key, Date())
        save()
    }

    @Synchronized
    fun remove(alias: String) {
        load()
        if (entries.remove(alias) != null) save()
    }

    private fun file(): File? = System.getProperty(AndroidKeyStoreProvider.FILE_PROPERTY)?.let { File(it) }

    /** Reads the keys file once, the first time it is named. */
    private fun load() {
        val file = file() ?: return
        if (loadedFrom == file.path) return
        loadedFrom = file.path
        if (!file.isFile) return
        val properties = Properties()
        file.inputStream().use { properties.load(it) }
        for (alias in properties.stringPropertyNames()) {
            val (algorithm, created, encoded) = properties.getProperty(alias).split(":")
            entries[alias] = Entry(SecretKeySpec(Base64.getDecoder().decode(encoded), algorithm), Date(created.toLong()))
        }
    }

    private fun save() {
        val file = file() ?: return
        val properties = Properties()
        for ((alias, entry) in entries) {
            properties.setProperty(
                alias,
                entry.key.algorithm + ":" + entry.created.time + ":" + Base64.getEncoder().encodeToString(entry.key.encoded)
            )
        }
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { properties.store(it, "AndroidKeyStore stand-in keys") }
    }
}

/**
 * KeyStore "AndroidKeyStore": load(null) opens it; keys are read, listed and deleted by alias.
 * Keys come from the provider's KeyGenerator (or setKeyEntry with a secret key).
 */
class AndroidKeyStoreSpi : KeyStoreSpi() {
    override fun engineLoad(stream: InputStream?, password: CharArray?) {}

    override fun engineStore(stream: OutputStream?, password: CharArray?) {
        throw UnsupportedOperationException("the Android Keystore is not stored to a stream")
    }

    override fun engineGetKey(alias: String, password: CharArray?): Key? = KeyTable.get(alias)

    override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null

    override fun engineGetCertificate(alias: String): Certificate? = null

    override fun engineGetCreationDate(alias: String): Date? = KeyTable.created(alias)

    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
        if (key !is SecretKey) throw KeyStoreException("only secret keys are kept here")
        KeyTable.put(alias, key)
    }

    override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) {
        throw KeyStoreException("encoded keys are not imported")
    }

    override fun engineSetCertificateEntry(alias: String, cert: Certificate) {
        throw KeyStoreException("certificates are not kept here")
    }

    override fun engineDeleteEntry(alias: String) = KeyTable.remove(alias)

    override fun engineAliases(): Enumeration<String> = Collections.enumeration(KeyTable.aliases())

    override fun engineContainsAlias(alias: String): Boolean = KeyTable.get(alias) != null

    override fun engineSize(): Int = KeyTable.aliases().size

    override fun engineIsKeyEntry(alias: String): Boolean = engineContainsAlias(alias)

    override fun engineIsCertificateEntry(alias: String): Boolean = false

    override fun engineGetCertificateAlias(cert: Certificate): String? = null
}

/**
 * KeyGenerator "AES" of the Android Keystore: init takes an android.security.keystore
 * KeyGenParameterSpec (read through its getters, so any class loader's copy works); generateKey
 * makes a random key of its size (256 bits when unset) and keeps it under its alias.
 */
class AesKeyGenerator : KeyGeneratorSpi() {
    private var alias: String? = null
    private var keySize = 256
    private var random: SecureRandom = SecureRandom()

    override fun engineInit(random: SecureRandom?) {
        throw IllegalStateException("the Android Keystore needs a KeyGenParameterSpec")
    }

    override fun engineInit(keysize: Int, random: SecureRandom?) {
        throw IllegalStateException("the Android Keystore needs a KeyGenParameterSpec")
    }

    override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
        if (params == null || params.javaClass.name != "android.security.keystore.KeyGenParameterSpec") {
            throw InvalidAlgorithmParameterException("the Android Keystore needs a KeyGenParameterSpec")
        }
        alias = params.javaClass.getMethod("getKeystoreAlias").invoke(params) as String
        val size = params.javaClass.getMethod("getKeySize").invoke(params) as Int
        if (size != -1 && size != 128 && size != 192 && size != 256) {
            throw InvalidAlgorithmParameterException("AES keys are 128, 192 or 256 bits, not $size")
        }
        keySize = if (size == -1) 256 else size
        if (random != null) this.random = random
    }

    override fun engineGenerateKey(): SecretKey {
        val alias = alias ?: throw IllegalStateException("not initialized")
        val bytes = ByteArray(keySize / 8)
        random.nextBytes(bytes)
        val key = SecretKeySpec(bytes, "AES")
        KeyTable.put(alias, key)
        return key
    }
}
