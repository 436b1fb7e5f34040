/*
 * Builds a replacement "accelerate" transaction record for a Bitcoin-style transfer. It chains the
 * target transaction with other recorded transactions from the same source address that spend its
 * outputs, or whose outputs it spends, and then re-spends their outside inputs at a higher fee.
 * The chain is found by parsing each record's extraData as a JSON list of Unspend inputs and
 * matching input hashes against transaction hashes. The new record keeps the original businessId
 * and is linked to each original record through a record-id map, which splitBatchAccTransaction
 * reads back and deleteMapData prunes. decodeTransaction splits a raw transaction into its spent
 * inputs and the outputs that pay back to the sender.
 */
package com.dortara.approval.core.services

import com.dortara.approval.core.WalletApplication
import com.dortara.approval.core.db.BitcoinAccelerateRecordIdMap
import com.dortara.approval.core.db.TransactionBuildRecord
import com.dortara.approval.core.db.dao.BitcoinRecordIdMapDao
import com.dortara.approval.core.db.dao.TransactionDao
import com.dortara.common.gson
import com.dortara.common.linfo
import com.dortara.common.md5
import com.dortara.common.serverTime
import com.dortara.common.toJson
import com.dortara.common.db.Transaction
import com.dortara.common.db.Unspend
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsDecodeTransaction
import com.dortara.common.net.websocket.AccelerateMessage
import com.dortara.common.net.websocket.RequestObj
import com.dortara.common.net.websocket.ResponseObj
import com.dortara.common.net.websocket.toErrorResponse
import com.dortara.common.net.websocket.toSuccessResponse
import com.dortara.common.utils.bip44.GoCoinHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.math.BigDecimal
import java.util.UUID
import wallet.proxy.WalletSdk
import wallet.proxy.libobj.BitcoinTransaction
import wallet.proxy.libobj.Receiver

class BitcoinAccelerator(walletApplication: WalletApplication) {

    /**
     * Created lazily, so constructing the accelerator does no database work; the accelerate, split
     * and delete paths all share it.
     */
    val accelerateBitcoinRecordIdMapDao: BitcoinRecordIdMapDao by lazy {
        BitcoinRecordIdMapDao(walletApplication.hotDataConnectionSource)
    }

    suspend fun accelerateBitcoinTransaction(
        tx: TransactionBuildRecord,
        accMessage: RequestObj<AccelerateMessage>,
        recordDao: TransactionDao
    ): ResponseObj {
        // Any record of the same business still at status 0 or 1 blocks acceleration, so a new
        // build is not stacked on one that is still in flight.
        val pendingTx = recordDao.getLatestAllTransactionByBId(tx.businessId)
        val hasUnknownTx = pendingTx.any {
            it.status == 1 || it.status == 0
        }

        if (hasUnknownTx) {
            //有交易正在执行
           return accMessage.toErrorResponse("2013")
        }

        //加速费对比
        val accelerateFee = accMessage.data!!.txFee
        val accelerateFeeDecimal = BigDecimal(accelerateFee)
        // The baseline is the highest fee among all records sharing this recordId, so the new fee
        // must beat every earlier attempt; maxOf throws NoSuchElementException if the list is
        // empty.
        val sourceFee = recordDao.getTransactionsByRecordId(tx.recordId)
            .maxOf { it.feeDecimal }
        if (accelerateFeeDecimal <= sourceFee) {
            //加速手续费必须大于交易费
            return accMessage.toErrorResponse("2009")
        }
        //整理好unspent给做加速的交易
        //用来判断有多笔交易时的的unspent使用
        val bkAllTxesByAddress = recordDao.getTxBystatus(tx.sourceAddress!!, 2)
        // Holds the hashes of every transaction in the chain; a later candidate joins when one of
        // its inputs spends one of these hashes.
        val txHashStore = mutableListOf(tx.hash)
        val decodeGson = Gson()

        //Used unspent
        val unspentUsed = mutableListOf<Unspend>()
        val unspendsType: Type = object : TypeToken<List<Unspend>>() {}.type
        val unspends: List<Unspend> = decodeGson.fromJson<List<Unspend>>(tx.extraData, unspendsType)
        // Entries with a null or empty hash are dropped here and in the chain searches below, so
        // they never count as inputs.
        val data = unspends.filter { !it.hash.isNullOrEmpty() }
        unspentUsed.addAll(data)

        //需要被加速的所有交易
        var txesNeedToAcc = mutableListOf(tx)

        // Ascending time order lets descendants be found in one pass: if B spends A and C spends
        // B, B is added first, its hash enters txHashStore, and C then matches. Records that are
        // already accelerated are excluded.
        val allTransactions =bkAllTxesByAddress.filter { it.transactionTime> tx.transactionTime && it.accelerate==false }.sortedBy { it.transactionTime }
        linfo("BtcAcc", "ALL-laterTxes:${allTransactions.toJson()}")
        //找到在这笔交易之后使用了此交易outputNo的交易
        for (txa in allTransactions) {
            val ths: List<Unspend> = decodeGson.fromJson<List<Unspend>>(txa.extraData, unspendsType)
            val data1 = ths.filter { !it.hash.isNullOrEmpty() }
            if (data1.isEmpty()) continue
            for (unspendh in data1) {
                if (txHashStore.contains(unspendh.hash)) {
                    txesNeedToAcc.add(txa)
                    txHashStore.add(txa.hash)
                    unspentUsed.addAll(data1)
                    break
                }
            }
        }
        // Walking backwards from the newest, an earlier record joins when any input collected so
        // far references its hash. Its own inputs are then added, so that older parents can match
        // in turn.
        val earlierTransactions = bkAllTxesByAddress.filter { it.transactionTime < tx.transactionTime }.sortedByDescending { it.transactionTime }
        //找到在这笔交易之前、其输出被已用unspent引用的交易
        for (txa in earlierTransactions) {
            val ths: List<Unspend> = decodeGson.fromJson<List<Unspend>>(
                txa.extraData,
                object : TypeToken<List<Unspend>>() {}.type
            )
            val data1 = ths.filter { !it.hash.isNullOrEmpty() }
            if (unspentUsed.isEmpty()) continue
            // The break right after addAll leaves the loop before the grown list is iterated
            // again.
            for (unspendh in unspentUsed) {
                if (unspendh.hash.equals(txa.hash)) {
                    txesNeedToAcc.add(txa)
                    txHashStore.add(txa.hash)
                    unspentUsed.addAll(data1)
                    break
                }
            }
        }
        linfo("BtcAcc", "ALL-earlierTxes:${earlierTransactions.toJson()}")

        //拆分出用过的unspent
        var dUnspentUsed = txesNeedToAcc.map {
            it.extraData
        }.flatMap {
            val td: List<Unspend> = decodeGson.fromJson<List<Unspend>>(it, object : TypeToken<List<Unspend>>() {}.type)
            td.filter { !it.hash.isNullOrEmpty() }
        }.toMutableList()

        //使用的Unspent去掉真正用到的hash
        dUnspentUsed.removeAll {
            txHashStore.contains(it.hash)
        }

        linfo("BtcAcc", "ALL-Unspends:${unspentUsed.toJson()}")
        linfo("BtcAcc", "unspendList:${dUnspentUsed.toJson()}")

        // intersect compares Unspend values by equality; an empty result means no outside input is
        // left, and the request is rejected.
        val intersect = dUnspentUsed.intersect(unspentUsed.toSet())
        linfo("BtcAcc", "intersect:${dUnspentUsed.toJson()}")

        if (intersect.isEmpty()) {
            //没有可用于加速的unspent
            return accMessage.toErrorResponse("2015")
        }

        //如果unspends不够用，则补充unspend
        val bkNeedToUsedValue = dUnspentUsed.fold(BigDecimal.valueOf(0)) { acc, v ->
            acc + v.valueDecimal
        }
        val recordsValue = txesNeedToAcc.fold(BigDecimal.valueOf(0)) { acc, v ->
            acc + v.amountDecimal
        }
        val currency = tx.currency!!
        val size = GoCoinHelper.bitcoinEstimateSize(
            currency,
            dUnspentUsed.size,
            txesNeedToAcc.map { it.targetAddress }.toMutableList(),
            true,
            WalletApplication.INSTANCE.isDebug
        )
        // The fee acts as a rate per 1000 size units: a fee of 0.0002 with size 400 gives
        // 0.0002/1000*400 = 0.00008, plus the summed amounts. Dividing by 1000 always terminates,
        // so divide without a scale does not throw.
        val estimatedFee = accelerateFeeDecimal
                .divide(BigDecimal.valueOf(1000))
                .multiply(BigDecimal.valueOf(size)) + recordsValue
        // When the inputs fall short, all unspents of the address are added, except outputs
        // already spent by status-2 records outside the chain. The merged list is then
        // deduplicated by hash and output number.
        if (bkNeedToUsedValue < estimatedFee) {
            val allUnspent =
                WalletApplication.INSTANCE.unspentService.getAllUnspent(tx.sourceAddress!!, currency)
            //去掉已经使用的主unspent
            bkAllTxesByAddress.removeAll(txesNeedToAcc)
            for (btx in bkAllTxesByAddress) {
                val uservices =
                    decodeGson.fromJson<List<Unspend>>(
                        btx.extraData,
                        object : TypeToken<List<Unspend>>() {}.type
                    )
                allUnspent.removeAll { v -> uservices.any { v.hash == it.hash && v.outputNo == it.outputNo } }
            }
            dUnspentUsed.addAll(allUnspent)
            dUnspentUsed = dUnspentUsed.distinctBy {
                //去重
                it.hash to it.outputNo
            }.toMutableList()
        }
        // One receiver per chain member, so the replacement pays each original target its original
        // amount.
        val toList = txesNeedToAcc.map {
            //key：目标地址，val：交易金额
            Receiver().apply { value = it.amountDecimal;address = it.targetAddress }
        }

        //生成交易记录
        val accRecord = TransactionBuildRecord().apply {
            amount = recordsValue.toDouble()
            amountStr = recordsValue.toPlainString()
            this.currency = tx.currency
            // Gives the record a fresh recordId, distinct from the originals, which the id map
            // below links from.
            recordId = UUID.randomUUID().toString().md5()
            businessId = tx.businessId
            // targetAddress stores a JSON array of all chain targets rather than a single address.
            targetAddress = txesNeedToAcc.map { it.targetAddress }.toJson()
            flag = tx.flag
            accelerate = true
            accuracy = tx.accuracy
            currencyName = tx.currencyName
            fee = accelerateFeeDecimal.toDouble()
            feeStr = accelerateFeeDecimal.toPlainString()
            type = 0
            extraData = dUnspentUsed.toJson()
            trxExtData = toList.toJson()
            sourceAddress = tx.sourceAddress
            status = 0
            createTime = serverTime()
        }
        linfo("BtcAcc", accRecord.toJson())

        //保存对应关系
        val classifyData = txesNeedToAcc.map {
            BitcoinAccelerateRecordIdMap().apply { accRecordId = accRecord.recordId;originRecordId = it.recordId }
        }
        accelerateBitcoinRecordIdMapDao.saveRecordIds(classifyData)

        //存储
        recordDao.createTransaction(accRecord)

        return accMessage.toSuccessResponse()
    }

    /**
     * Reverses the map: given an accelerate transaction's recordId, it returns the original build
     * records. A missing mapping yields an empty id list.
     */
    fun splitBatchAccTransaction(
        transaction: Transaction,
        recordDao: TransactionDao
    ): List<TransactionBuildRecord> {
        val accRecordId = transaction.recordId
        val recordIdsByAccId = accelerateBitcoinRecordIdMapDao.getRecordIdsByAccId(accRecordId)?:arrayListOf()
        return recordDao.getTransactionsByRecordIds(recordIdsByAccId)
    }

    /**
     * Returns null only when the ZEC node RPC reports failure.
     */
    suspend fun decodeTransaction(
        currency: String,
        rawTx: String,
        fromAddress: String
    ): Pair<List<Unspend>, List<Unspend>>? {
        var r: String
        // Non-ZEC transactions are decoded locally by the wallet SDK; both paths produce JSON that
        // is parsed into BitcoinTransaction.
        if (currency != "ZEC") {
            r = WalletSdk.decodeTransaction(currency, rawTx)
        } else {
            //ZEC 交易由节点 RPC 解码
            val gsonDecode = ApiService.rpc
                .fullyDecodeTransaction(Params(ParamsDecodeTransaction(rawTx, currency)))
            if (!gsonDecode.success) {
                return null
            } else {
                r = gsonDecode.data.toJson()
            }
        }

        val decodeTData = gson.fromJson(r, BitcoinTransaction::class.java)
        // Keeps only outputs that pay fromAddress, that is, change going back to the sender.
        val useOutput = decodeTData.vout.filter {
            it.scriptPubKey.addresses.contains(fromAddress)
        }
        // The first list holds the inputs as (txid, output index) references, all labelled with
        // fromAddress. The second holds the kept outputs with their value and status 1.
        return Pair(decodeTData.vin.map {
            Unspend().apply {
                hash = it.txid
                address = fromAddress
                outputNo = it.vout
            }
        }, useOutput.map {
            Unspend().apply {
                hash = decodeTData.txid
                address = fromAddress
                outputNo = it.n
                value = it.value
                valueStr = it.value.toString()
                status = 1
            }
        })
    }

    /**
     * Deletes map rows by original recordId, so splitBatchAccTransaction no longer returns that
     * original.
     */
    fun deleteMapData(recordId: String) {
        accelerateBitcoinRecordIdMapDao.deleteByOriginRecordId(recordId)
    }
}
