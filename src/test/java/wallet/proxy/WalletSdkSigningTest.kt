/*
 * Loads one fixed mnemonic before each test and signs a transfer for Ethereum, an ERC20 token,
 * Bitcoin and Tron with keys derived from it. Each signed hex is decoded back through WalletSdk.
 * Each test compares the decoded target, amount and fields with the parameters it passed, with
 * amounts converted to the chain's smallest unit. The Bitcoin test also checks the fee taken from
 * the change and that an overspend is refused.
 */
package wallet.proxy

import com.google.gson.Gson
import com.google.gson.JsonParser
import java.math.BigDecimal
import java.math.BigInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.web3j.abi.FunctionEncoder
import org.web3j.abi.datatypes.Address
import org.web3j.abi.datatypes.Function
import org.web3j.abi.datatypes.generated.Uint256
import wallet.domain.EthDecodeTransaction
import wallet.exception.WalletSdkException
import wallet.proxy.libobj.BitcoinTransaction
import wallet.proxy.libobj.Block
import wallet.proxy.libobj.BtcTxParams
import wallet.proxy.libobj.Erc20Eip1559TxParams
import wallet.proxy.libobj.EthTxParams
import wallet.proxy.libobj.Receiver
import wallet.proxy.libobj.TrxTxParams
import wallet.proxy.libobj.Unspent

/** Each family's transfer is signed through WalletSdk and decoded back to the params' target and amount. */
class WalletSdkSigningTest {
    private val gson = Gson()

    /**
     * Passes index as both of the last two arguments and keeps the first entry returned; the tests
     * use index 0 as sender and index 1 as receiver.
     */
    private fun account(currency: String, index: Long) = WalletSdk.generateAddress(true, currency, 0, 0, index, index)[0]

    /**
     * Runs before each test, so every account() call derives from this one mnemonic.
     */
    @Before
    fun loadWallet() {
        WalletSdk.createWalletByMnemonic(
            "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about", "pass"
        )
    }

    @Test
    fun etherAndErc20TransfersDecodeToTheirTargetAndAmount() {
        val from = account("ETH", 0)
        val to = account("ETH", 1).address
        val eth = WalletSdk.transactionByPrivateKey(
            "ETH", from.privateKey, true, EthTxParams(to, BigDecimal("0.25"), 7, BigInteger("20000000000"), BigInteger("21000"))
        )
        val decoded = WalletSdk.decodeTransaction("ETH", eth)
        val ether = gson.fromJson(decoded, EthDecodeTransaction::class.java)
        assertEquals(to, ether.to)
        // 0.25 ether is 0.25 × 10^18 = 250000000000000000 wei, compared as hex; nonce 7 decodes as
        // 0x7.
        assertEquals("0x" + BigInteger("250000000000000000").toString(16), ether.value)
        assertEquals("0x7", ether.nonce)
        // The decoded sender must be the address of the key that signed.
        assertEquals(from.address, JsonParser.parseString(decoded).asJsonObject["from"].asString)

        val contract = "0xdac17f958d2ee523a2206206994597c13d831ec7"
        val erc20 = WalletSdk.transactionByPrivateKey(
            "ERC20", from.privateKey, true, Erc20Eip1559TxParams(
                to, BigDecimal("12.5"), 8, BigInteger("60000"), BigInteger("30000000000"), BigInteger("2000000000"), 6, contract
            )
        )
        val token = gson.fromJson(WalletSdk.decodeTransaction("ERC20", erc20), EthDecodeTransaction::class.java)
        // A token transfer is sent to the contract; the receiver and amount sit in the call data.
        assertEquals(contract, token.to)
        assertEquals("0x2", token.type)
        // Type 0x2 is an EIP-1559 transaction; the expected max fee, 32000000000, is the sum of
        // the 30000000000 and 2000000000 passed.
        assertEquals("0x" + BigInteger("32000000000").toString(16), token.maxFeePerGas)
        // 12.5 tokens at 6 decimals is 12.5 × 10^6 = 12500000 base units; web3j's own encoding of
        // transfer(to, amount) must equal the signed input.
        val transfer = Function("transfer", listOf(Address(to), Uint256(BigInteger("12500000"))), emptyList())
        assertEquals(FunctionEncoder.encode(transfer), token.input)
    }

    @Test
    fun bitcoinSpendsTheUnspentsAndSendsChangeBack() {
        val from = account("BTC", 0)
        val to = account("BTC", 1).address
        val unspent = Unspent().apply {
            address = from.address
            txHash = "4a5e1e4baab89f3a32518a88c31bc87f618f76673e2cc77ab2127b7afdeda33b"
            txOutputN = 1
            txValue = BigDecimal("0.01")
        }
        // One unspent of 0.01 pays a single receiver at a fee of 0.0001; only the amount varies
        // between calls.
        fun params(amount: String) =
            BtcTxParams(listOf(unspent), listOf(Receiver().apply { address = to; value = BigDecimal(amount) }), "", BigDecimal("0.0001"))
        val hex = WalletSdk.transactionByPrivateKey("BTC", from.privateKey, true, params("0.004"))
        val tx = gson.fromJson(WalletSdk.decodeTransaction("BTC", hex), BitcoinTransaction::class.java)
        assertEquals(unspent.txHash, tx.vin.single().txid)
        assertEquals(listOf(to), tx.vout[0].scriptPubKey.addresses)
        assertEquals(0.004, tx.vout[0].value, 1e-12)
        // fee: 0.0001 per 1000 bytes of the 226 estimated (one input, two outputs)
        assertEquals(listOf(from.address), tx.vout[1].scriptPubKey.addresses)
        // Change is 0.01 − 0.004 − 0.0000226 = 0.0059774, where 226 bytes at 0.0001 per 1000 gives
        // 0.0000226.
        assertEquals(0.01 - 0.004 - 0.0000226, tx.vout[1].value, 1e-12)
        try {
            // 0.00999 plus the 0.0000226 fee is 0.0100126, above the 0.01 unspent, so signing must
            // throw.
            WalletSdk.transactionByPrivateKey("BTC", from.privateKey, true, params("0.00999"))
            throw AssertionError("a spend above the unspents was signed")
        } catch (expected: WalletSdkException) {
            assertTrue(expected.message!!.contains("insufficient"))
        }
    }

    @Test
    fun tronTransferDecodesToItsTargetAndAmount() {
        val from = account("TRX", 0).address
        val key = account("TRX", 0).privateKey
        val to = account("TRX", 1).address
        val block = Block("0000000003a3f9c5d2f7d0b7d5b0f8e2c1e6a43b8f2c5a0d9c7e1b2a3f4d5e6f", 61077957, 1_700_000_000_000)
        val hex = WalletSdk.transactionByPrivateKey(
            "TRX", key, true, TrxTxParams(to, BigDecimal("1.5"), BigDecimal.ZERO, "order-1", from, 1, block, 1_700_000_600_000)
        )
        val decoded = JsonParser.parseString(WalletSdk.decodeTransaction("TRX", hex)).asJsonObject
        assertEquals(from, decoded["from"].asString)
        assertEquals(to, decoded["to"].asString)
        // The amount decodes as the same decimal text 1.5, and the memo passes through unchanged.
        assertEquals("1.5", decoded["amount"].asString)
        assertEquals("order-1", decoded["memo"].asString)
    }
}
