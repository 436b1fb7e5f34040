/*
 * Holds extra, chain-specific transaction values in one flat object that Gson maps to and from
 * JSON, with each property tied to a JSON key by @SerializedName. Properties are grouped by chain
 * prefix, and several Kotlin names differ from their keys: tronFreezeDay is read from
 * tronFrozenDuration, and xrpSequence from sequence. The class has a no-argument constructor, so a
 * key missing from the JSON leaves that property's initializer in place.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName
import wallet.domain.BtcReceiver
import wallet.domain.UnspentOutputs

/**
 * Initial values come in two kinds: with Gson's default settings, properties that start as null
 * are left out of the output until set, while those that start at 0, 0f or an empty string are
 * always written.
 */
class ExtraParams {

    @SerializedName("tronBlockData")
    var tronBlockData: Any? = Any()

    @SerializedName("tronContractType")
    var tronContractType: Int? = 0

    @SerializedName("tronFrozenDuration")
    var tronFreezeDay: Int? = 0

    @SerializedName("tronFreezeResourceCode")
    var tronFreezeFor: Int? = 0

    @SerializedName("algoFirstRound")
    var algoFirstRound: Long? = 0L

    @SerializedName("algoGenesisHash")
    var algoGenesisHash: String? = ""

    @SerializedName("algoGenesisID")
    var algoGenesisID: String? = ""

    @SerializedName("changeAddress")
    var changeAddress: String? = ""

    /**
     * This starts as null, unlike the zero-initialised properties above, so it is omitted from
     * default output until assigned.
     */
    @SerializedName("nearNonce")
    var nearNonce: Long? = null

    @SerializedName("nearBlockHash")
    var nearBlockHash: String? = null

    @SerializedName("zecLastBlockNum")
    var zecLastBlockNum: Long? = 0L

    @SerializedName("commonContractAddress")
    var commonContractAddress: String? = ""

    @SerializedName("commonTokenDecimal")
    var commonTokenDecimal: Long? = 0L

    @SerializedName("ethereumTokenId")
    var ethereumTokenId: String? = ""

    @SerializedName("ethereumTokenUri")
    var ethereumTokenUri: String? = ""

    /**
     * Gas limit and price are kept as strings, unlike ethereumNonce, which is a Long.
     */
    @SerializedName("ethereumGasLimit")
    var ethereumGasLimit: String? = ""

    @SerializedName("ethereumGasPrice")
    var ethereumGasPrice: String? = ""

    /**
     * The three XRP values use the bare keys sequence, lastLedgerSequence and flags. The XRP_FLAG_
     * constants are single bits that combine by OR.
     */
    @SerializedName("sequence")
    var xrpSequence: Long? = 0L

    @SerializedName("lastLedgerSequence")
    var xrpLastLedgerSequence: Long? = 0L

    @SerializedName("flags")
    var xrpFlags: Long? = 0L

    @SerializedName("stellarSequence")
    var stellarAccountSequence: Long? = null

    /**
     * This is the only non-nullable property, and it defaults to false.
     */
    @SerializedName("stellarNeedCreateAccount")
    var stellarCreateAccount: Boolean = false

    @SerializedName("stellarTimeOut")
    var stellarTimeOut: Long? = null

    @SerializedName("adaSlotNo")
    var adaSlotNo: Long? = 0L

    @SerializedName("ethereumNonce")
    var ethereumNonce: Long? = 0L

    /**
     * The default 0 equals EOS_CONTRACT_TYPE_COMMON.
     */
    @SerializedName("eosAction")
    var eosAction: Int? = 0

    @SerializedName("eosToken")
    var eosToken: String? = ""

    @SerializedName("eosSignParams")
    var eosSignParams: String? = ""

    @SerializedName("eosStakeNetAmount")
    var eosStakeNetAmount: Float? = 0f

    @SerializedName("eosStakeCpuAmount")
    var eosStakeCpuAmount: Float? = 0f

    @SerializedName("eosBuyRamAmount")
    var eosBuyRamAmount: Float? = 0f

    @SerializedName("atomAccountNumber")
    var atomAccountNumber: Long? = null

    @SerializedName("atomAccountSequence")
    var atomAccountSequence: Long? = null

    @SerializedName("atomChainId")
    var atomChainId: String? = null

    @SerializedName("atomGasLimit")
    var atomGasLimit: Long? = null

    @SerializedName("dotMeta")
    var dotMeta: String? = ""

    @SerializedName("solSourceTokenAccountOwner")
    var solSourceTokenAccountOwner: String? = ""

    @SerializedName("solDestTokenAccountOwner")
    var solDestTokenAccountOwner: String? = ""

    @SerializedName("solTokenSourceAccounts")
    var solTokenSourceAccounts: String? = ""

    @SerializedName("solRecentBlockHash")
    var solRecentBlockHash: String? = ""

    /**
     * UTXO inputs and receivers stay null, not empty lists, until set.
     */
    @SerializedName("unspends")
    var unspends: List<UnspentOutputs>? = null

    @SerializedName("receivers")
    var receivers: List<BtcReceiver>? = null

    /**
     * These four use the same JSON keys that FileTxParams maps to its nonce and gas fields, but
     * here they are nullable.
     */
    @SerializedName("fileNonce")
    var fileNonce: Long? = null

    @SerializedName("fileGasLimit")
    var fileGasLimit: Long? = null

    @SerializedName("fileGasFeeCap")
    var fileGasFeeCap: Long? = null

    @SerializedName("fileGasPremium")
    var fileGasPremium: Long? = null

    @SerializedName("dotAccountInfo")
    var dotAccountInfo: DotAccountInfo? = null

    @SerializedName("erc1155BatchData")
    var erc1155BatchData: List<Erc1155BatchData>? = null
}
