/*
 * Creates TRX addresses from derived keys, and builds and signs TRON transactions that move native
 * TRX. createTransaction gets the contract payload from the overridable
 * createTransferContractBuilder. It wraps that payload in a transaction with a timestamp, expiry,
 * fee limit and memo, then sets the reference block from a TronscanBlock through setReference.
 * signTransaction hashes the finished raw data and appends a signature, so the references must be
 * set before signing. Subclasses replace only the payload builder and the coin type.
 */
package wallet.coins.tron

import cn.hutool.core.util.StrUtil

import com.google.protobuf.Any
import com.google.protobuf.ByteString
import com.google.protobuf.Message

import java.math.BigDecimal

import org.bitcoinj.crypto.DeterministicKey
import org.bouncycastle.jcajce.provider.digest.SHA256
import org.tron.tronj.crypto.SECP256K1
import org.tron.tronj.crypto.tuweniTypes.Bytes32
import org.tron.tronj.proto.Chain
import org.tron.tronj.proto.Contract
import org.tron.tronj.utils.Base58Check
import org.tron.tronj.utils.Convert
import org.web3j.crypto.CipherException
import org.web3j.crypto.Keys

import wallet.coins.AbsCoinService
import wallet.coins.AddressGenerator
import wallet.common.util.ByteArrayUtil
import wallet.common.util.TokenConverter
import wallet.domain.BaseTransaction
import wallet.domain.TronscanBlock
import wallet.domain.WalletAddress

open class CoinTrxHelper : AbsCoinService<Chain.Transaction>() {


    /**
     * Binds the transaction to a block. The reference hash is the slice of the block-hash bytes
     * that ByteArrayUtil.subArray takes between offsets 8 and 16. The reference bytes are its
     * slice between offsets 6 and 8 of the encoded height. blockHeight must be non-null. Protobuf
     * messages are immutable, so this builds a new transaction instead of changing the argument.
     */
    fun setReference(
        transaction: Chain.Transaction,
        blockHeight: Long?,
        blockHash: String?
    ): Chain.Transaction {
        val refBlockNum = ByteArrayUtil.fromLong(blockHeight!!)
        val raw: Chain.Transaction.raw = transaction.rawData.toBuilder()
            .setRefBlockHash(
                ByteString.copyFrom(
                    ByteArrayUtil.subArray(
                        ByteArrayUtil.fromHexString(blockHash),
                        8, 16
                    )
                )
            )
            .setRefBlockBytes(ByteString.copyFrom(ByteArrayUtil.subArray(refBlockNum, 6, 8)))
            .setRefBlockNum(blockHeight)
            .build()
        return transaction.toBuilder().setRawData(raw).build()
    }

    open fun createTransferContractBuilder(
        fromAddress: String?,
        toAddress: String?,
        amount: BigDecimal?,
        contractAddress: String?,
        tokenDecimal: Int?
    ): Message.Builder {
        val build = Contract.TransferContract.newBuilder()
        // The amount is converted with a fixed 6 decimals whatever tokenDecimal says, and
        // contractAddress is ignored for native transfers. toLong keeps only the low 64 bits of
        // the BigInteger.
        build.amount = TokenConverter.tokenBigDecimalToBigInteger(amount!!, 6).toLong()
        // Base58Check decoding gives the raw address bytes used for both the owner and the
        // recipient.
        val from = Base58Check.base58ToBytes(fromAddress)
        val to = ByteString.copyFrom(Base58Check.base58ToBytes(toAddress))
        val ownerAddress = ByteString.copyFrom(from)
        build.toAddress = to
        build.ownerAddress = ownerAddress
        return build
    }

    override fun getCoin(): AddressGenerator.CoinType = AddressGenerator.CoinType.TRX

    @Throws(CipherException::class)
    override fun createAddress(deriveChildKey: DeterministicKey?, testNet: Boolean): WalletAddress {

        //  generate keyPair
        val ecKeyPair =
            SECP256K1.KeyPair.create(SECP256K1.PrivateKey.create(deriveChildKey!!.privKey))
        // Drops the leading "0x" from the key's string form, which leaves bare hex for the stored
        // private key.
        val privateKeyHex: String = ecKeyPair.privateKey.toString().substring(2)
        //address hex
        val publicKeyHex: String = Keys.getAddress(ecKeyPair.publicKey.toString())
        /** AddressApiPrefix  */
        val trxAddress = "41" + publicKeyHex
        // The prefixed hex is turned into bytes and then Base58Check-encoded to give the address
        // string returned to callers.
        val address = Base58Check.bytesToBase58(ByteArrayUtil.fromHexString(trxAddress))

        return WalletAddress(
            address,
            privateKeyHex,
            deriveChildKey.pathAsString,
            this.currency
        )
    }

    override fun createTransaction(
        fromAddress: String?,
        toAddress: String?,
        value: BigDecimal?,
        fee: BigDecimal?,
        memo: String?,
        testNet: Boolean,
        vararg extraPrams: kotlin.Any?
    ): BaseTransaction<Chain.Transaction>? {
        // extraPrams has a fixed order: [0] is the contract type, [1] is the reference block, [2]
        // is the optional token decimals and [3] is the optional contract address. If the first
        // two are missing or have the wrong types, the call throws.
        val contractType = extraPrams[0] as Chain.Transaction.Contract.ContractType
        val block = extraPrams[1] as TronscanBlock
        var tokenDecimal: Int? = null
        if (extraPrams.size >= 3) {
            tokenDecimal = extraPrams[2] as Int
        }
        var contractAddress: String? = null
        if (extraPrams.size >= 4) {
            contractAddress = extraPrams[3] as String
        }
        val transferContractBuilder =
            createTransferContractBuilder(fromAddress, toAddress, value, contractAddress, tokenDecimal)
        val transactionBuilder: Chain.Transaction.Builder = Chain.Transaction.newBuilder()
        val transactionContractBuilder = Chain.Transaction.Contract.newBuilder()
        try {
            // Any failure while building or packing the payload makes this method return null
            // instead of throwing.
            transactionContractBuilder.setParameter(Any.pack(transferContractBuilder.build()))
        } catch (e: Exception) {
            return null
        }
        val blockTimestamp: Long? = block.blockTimestamp
        val refBlockId: Long? = block.blockNumber
        val refBlockHash: String? = block.blockId
        val transactionResult: Chain.Transaction
        transactionContractBuilder.setType(contractType)
        // Expiry is counted from the reference block's time, not from now: 20 * 60 * 1000 =
        // 1,200,000 ms after blockTimestamp. The fee limit converts fee from TRX to sun, so 4.5
        // becomes 4,500,000. A blank memo is stored as empty data.
        transactionBuilder.rawDataBuilder.addContract(transactionContractBuilder)
            .setTimestamp(System.currentTimeMillis())
            .setExpiration(blockTimestamp!! + 20 * 60 * 1000)
            .setFeeLimit(Convert.toSun(fee, Convert.Unit.TRX).toLong())
            .setData(ByteString.copyFromUtf8(if (StrUtil.isBlank(memo)) "" else memo))
        transactionResult = transactionBuilder.build()

        // References are set last, after the rest of the raw data is complete. This must happen
        // before signing, because the signature covers the raw data.
        return BaseTransaction(
            setReference(
                transactionResult,
                refBlockId,
                refBlockHash
            )
        )
    }

    /**
     * Signs the SHA-256 of the serialized raw data with the given private key. It appends the
     * encoded signature to the transaction's signature list and returns the whole signed
     * transaction as hex. Passing an already signed transaction would append another signature.
     */
    override fun signTransaction(
        transaction: BaseTransaction<Chain.Transaction>?,
        privateKey: String?,
        testNet: Boolean,
        vararg extraPrams: kotlin.Any?
    ): String {
        val key: SECP256K1.KeyPair = SECP256K1.KeyPair.create(SECP256K1.PrivateKey.create(privateKey))
        val sha256 = SHA256.Digest()
        sha256.update(transaction!!.transactionObject!!.rawData.toByteArray())
        val signature: SECP256K1.Signature = SECP256K1.sign(Bytes32.wrap(sha256.digest()), key)
        val signed: Chain.Transaction = transaction.transactionObject!!.toBuilder()
            .addSignature(ByteString.copyFrom(signature.encodedBytes().toArray())).build()
        return ByteArrayUtil.toHexString(signed.toByteArray())
    }


    companion object {

        /**
         * Runs a sample transfer: it builds a 10 TRX transaction with a 4.5 TRX fee limit against
         * a fixed block, signs it and prints the hex.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val service = CoinTrxHelper()
            //转账运行
            val transaction = service.createTransaction(
                "TNV1Myu3xpjmAbh1mfSihpc6WzFRvSnUFM",
                "TWOEYZu3GFVGox8bbGXSb8vWjnC7obw29g",
                BigDecimal.valueOf(10.0),
                BigDecimal.valueOf(4.5), "", true, Chain.Transaction.Contract.ContractType.TransferContract,
                TronscanBlock(
                    "0x0000000001638c80839ef3b5980e1c7e6902a5f7b7b3f9c2241a5bc6c4f32bbe",
                    23301248, System.currentTimeMillis()
                )
            )
            val str = service.signTransaction(
                transaction,
                "YOUR_PRIVATE_KEY_HEX", true
            )
            println(str)

        }
    }
}
