/*
 * Stand-in for the native wallet library libwallet-sdk (no registry serves it): BIP44 paths and,
 * for a 32-byte private key derived at a path, the address and key text of each currency family.
 * secp256k1 families (Bitcoin and its forks, ZEC, OMNI, BRC20, EVM chains, TRON, Cosmos, XRP, FIL,
 * EOS, AVAX X-chain) get their real address formats. Ed25519 families (SOL, NEAR, XLM, ALGO, TON,
 * XYM, DOT, ADA, HBAR) take the derived 32 bytes as an Ed25519 seed: a plain stand-in, not those
 * chains' own derivation schemes. Reached from stubs/wallet-sdk/wallet_sdk.c through
 * WalletSdkStandin.
 */
package walletsdk.standin

import java.math.BigInteger
import java.util.Base64
import org.bitcoinj.core.Base58
import org.bitcoinj.core.ECKey
import org.bitcoinj.core.Sha256Hash
import org.bitcoinj.core.Utils
import org.bitcoinj.crypto.ChildNumber
import org.bouncycastle.crypto.Digest
import org.bouncycastle.crypto.digests.Blake2bDigest
import org.bouncycastle.crypto.digests.RIPEMD160Digest
import org.bouncycastle.crypto.digests.SHA3Digest
import org.bouncycastle.crypto.digests.SHA512tDigest
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters
import org.web3j.crypto.ECKeyPair
import org.web3j.crypto.Keys
import org.web3j.utils.Numeric

internal object StandinAddresses {

    // ---- paths: "M/44H/<coin>H/<account>H/<change>/<index>", the form of Bip44Constant ----
    fun coinType(c: StandinCurrency, testNet: Boolean) = if (testNet) c.testCoinType else c.coinType

    fun path(c: StandinCurrency, testNet: Boolean, account: Long, change: Long, index: Any): String =
        "M/44H/${coinType(c, testNet)}H/${account}H/$change/$index"

    fun pathText(numbers: List<ChildNumber>): String =
        (listOf("M") + numbers.map { if (it.isHardened) "${it.num()}H" else "${it.num()}" }).joinToString("/")

    /** Parses "M/44H/60H/0H/0/5" (also m/ and ' for hardened). */
    fun parsePath(path: String): List<ChildNumber> {
        val parts = path.trim().split('/').filter { it.isNotBlank() }
        require(parts.isNotEmpty() && parts[0].trim().equals("m", true)) { "invalid path: $path" }
        return parts.drop(1).map { p ->
            val s = p.trim()
            val hard = s.endsWith("H") || s.endsWith("h") || s.endsWith("'")
            val n = (if (hard) s.dropLast(1) else s).toIntOrNull()
            require(n != null && n >= 0) { "invalid path: $path" }
            ChildNumber(n, hard)
        }
    }

    // ---- hashing ----
    private fun digest(d: Digest, vararg data: ByteArray): ByteArray {
        data.forEach { d.update(it, 0, it.size) }
        return ByteArray(d.digestSize).also { d.doFinal(it, 0) }
    }

    private fun blake2b(bits: Int, vararg data: ByteArray) = digest(Blake2bDigest(bits), *data)
    private fun sha3(data: ByteArray) = digest(SHA3Digest(256), data)
    private fun ripemd160(data: ByteArray) = digest(RIPEMD160Digest(), data)

    private fun base58CheckRaw(bytes: ByteArray) = Base58.encode(bytes + Sha256Hash.hashTwice(bytes).copyOfRange(0, 4))

    private fun taggedHash(tag: String, msg: ByteArray): ByteArray {
        val t = Sha256Hash.hash(tag.toByteArray())
        return Sha256Hash.hash(t + t + msg)
    }

    /** BIP341 output key x-coordinate for a key-path-only taproot output of [priv]. */
    private fun taprootProgram(priv: ByteArray): ByteArray {
        val curve = ECKey.CURVE
        val p = ECKey.publicPointFromPrivate(BigInteger(1, priv)).normalize()
        val even = if (p.affineYCoord.toBigInteger().testBit(0)) p.negate().normalize() else p
        val x = Numeric.toBytesPadded(even.affineXCoord.toBigInteger(), 32)
        val t = BigInteger(1, taggedHash("TapTweak", x))
        require(t < curve.n) { "invalid taproot tweak" }
        val q = even.add(curve.g.multiply(t)).normalize()
        return Numeric.toBytesPadded(q.affineXCoord.toBigInteger(), 32)
    }

    /** Address and private key text for [priv] (32 bytes) in currency [c]'s format. */
    fun account(c: StandinCurrency, testNet: Boolean, priv: ByteArray): Pair<String, String> {
        require(priv.size == 32) { "private key must be 32 bytes" }
        val hex = Numeric.toHexStringNoPrefix(priv)
        val hrp = if (testNet) c.hrp.second else c.hrp.first
        return when (c.family) {
            Family.BASE58_P2PKH, Family.BCH_CASHADDR, Family.ZEC_TRANSPARENT, Family.TAPROOT, Family.COSMOS,
            Family.XRP, Family.FIL, Family.EOS, Family.AVAX_X -> secp256k1(c, testNet, priv, hex, hrp)
            Family.EVM -> {
                val pair = ECKeyPair.create(priv)
                "0x" + Keys.getAddress(pair.publicKey) to hex
            }
            Family.TRON -> {
                val pair = ECKeyPair.create(priv)
                Base58.encodeChecked(0x41, Numeric.hexStringToByteArray(Keys.getAddress(pair.publicKey))) to hex
            }
            else -> ed25519(c, testNet, priv, hex, hrp)
        }
    }

    private fun secp256k1(c: StandinCurrency, testNet: Boolean, priv: ByteArray, hex: String, hrp: String): Pair<String, String> {
        val key = ECKey.fromPrivate(priv, true)
        val pub = key.pubKey
        val h160 = Utils.sha256hash160(pub)
        val v = c.versions
        val wif = Base58.encodeChecked(if (testNet) v[3] else v[1], priv + byteArrayOf(1))
        return when (c.family) {
            Family.BASE58_P2PKH -> Base58.encodeChecked(if (testNet) v[2] else v[0], h160) to wif
            Family.BCH_CASHADDR -> StandinEncodings.cashAddress(hrp, 0, h160) to wif
            Family.ZEC_TRANSPARENT ->
                base58CheckRaw((if (testNet) byteArrayOf(0x1D, 0x25) else byteArrayOf(0x1C, 0xB8.toByte())) + h160) to wif
            Family.TAPROOT -> StandinEncodings.segwit(hrp, 1, taprootProgram(priv)) to wif
            Family.COSMOS -> StandinEncodings.bech32Bytes(hrp, h160) to hex
            Family.XRP -> StandinEncodings.rippleBase58Check(0, h160) to hex
            Family.AVAX_X -> "X-" + StandinEncodings.bech32Bytes(hrp, h160) to hex
            Family.FIL -> {
                val payload = blake2b(160, ECKey.fromPrivate(priv, false).pubKey)
                val checksum = blake2b(32, byteArrayOf(1) + payload)
                hrp + "1" + StandinEncodings.base32(payload + checksum).lowercase() to hex
            }
            Family.EOS -> {
                val address = "EOS" + Base58.encode(pub + ripemd160(pub).copyOfRange(0, 4))
                address to Base58.encodeChecked(128, priv)
            }
            else -> throw IllegalStateException("not a secp256k1 family: ${c.family}")
        }
    }

    private fun ed25519(c: StandinCurrency, testNet: Boolean, seed: ByteArray, hex: String, hrp: String): Pair<String, String> {
        val pub = Ed25519PrivateKeyParameters(seed, 0).generatePublicKey().encoded
        val address = when (c.family) {
            Family.SOLANA -> Base58.encode(pub)
            Family.NEAR, Family.HEDERA -> Numeric.toHexStringNoPrefix(pub)
            Family.STELLAR -> {
                val data = byteArrayOf((6 shl 3).toByte()) + pub
                val crc = StandinEncodings.crc16Xmodem(data)
                StandinEncodings.base32(data + byteArrayOf(crc.toByte(), (crc shr 8).toByte()))
            }
            Family.ALGORAND -> {
                val h = digest(SHA512tDigest(256), pub)
                StandinEncodings.base32(pub + h.copyOfRange(h.size - 4, h.size))
            }
            Family.TON -> {
                val data = byteArrayOf(if (testNet) 0x91.toByte() else 0x11, 0) + Sha256Hash.hash(pub)
                val crc = StandinEncodings.crc16Xmodem(data)
                Base64.getUrlEncoder().encodeToString(data + byteArrayOf((crc shr 8).toByte(), crc.toByte()))
            }
            Family.SYMBOL -> {
                val body = byteArrayOf(if (testNet) 0x98.toByte() else 0x68) + ripemd160(sha3(pub))
                StandinEncodings.base32(body + sha3(body).copyOfRange(0, 3))
            }
            Family.POLKADOT -> {
                val data = byteArrayOf(if (testNet) 42 else 0) + pub
                Base58.encode(data + blake2b(512, "SS58PRE".toByteArray(), data).copyOfRange(0, 2))
            }
            Family.CARDANO -> StandinEncodings.bech32Bytes(hrp, byteArrayOf(if (testNet) 0x60 else 0x61) + blake2b(224, pub))
            else -> throw IllegalStateException("not an ed25519 family: ${c.family}")
        }
        return address to hex
    }

    /** Reads a private key as the currency writes it (WIF or hex; 64-byte keys give their seed). */
    fun parsePrivateKey(c: StandinCurrency, text: String): ByteArray {
        val s = text.trim()
        val bytes = runCatching { Numeric.hexStringToByteArray(s) }.getOrNull()
            ?.takeIf { s.removePrefix("0x").matches(Regex("[0-9a-fA-F]+")) }
        if (bytes != null && (bytes.size == 32 || bytes.size == 64)) return bytes.copyOfRange(0, 32)
        val wif = runCatching { Base58.decodeChecked(s) }.getOrNull()
        if (wif != null && (wif.size == 33 || wif.size == 34)) return wif.copyOfRange(1, 33)
        throw IllegalArgumentException("invalid private key for ${c.name}")
    }
}
