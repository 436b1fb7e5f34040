/*
 * Builds and signs Zcash-style transactions by reusing the Bitcoin build flow with its own signing
 * handler. Signing first calls getPreSignData, which reads the spendable outputs stored as JSON in
 * the transaction's extraData. It then asks the RPC service for the current block height and packs
 * the outputs, receivers, change address and fee into ZecTxParams. The signed hex is decoded
 * through the RPC service, and only a successful decode records the transaction's own outputs as
 * new unspent entries and stores the hex and server time. A failed decode leaves hexStr untouched
 * and writes an error log entry instead.
 */
package com.dortara.common.services.newtx.bitcoin

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction
import com.dortara.common.db.Unspend
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsDecodeTransaction
import com.dortara.common.net.ZecBlockNum
import com.dortara.common.serverTime
import com.dortara.common.services.newtx.TransactionHandler
import com.dortara.common.utils.bip44.GoCoinHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.math.BigDecimal
import kotlinx.coroutines.runBlocking
import wallet.domain.UnspentOutputs
import wallet.proxy.libobj.Receiver
import wallet.proxy.libobj.TxParams
import wallet.proxy.libobj.Unspent
import wallet.proxy.libobj.ZecTxParams

open class ZecBuildTransaction(walletApplication: AbsWalletApplication): BtcBuildTransaction(walletApplication) {

    /**
     * Returns a new ZecSignTransactionHandler on each call, so the inherited build flow signs with
     * the Zcash steps below.
     */
    override fun getCurrencySignHandler(): TransactionHandler {
        return ZecSignTransactionHandler(walletApplication)
    }

    /**
     * #Sign transaction
     */
    class ZecSignTransactionHandler(walletApplication: AbsWalletApplication):BtcBuildTransaction.BtcSignTransactionHandler(walletApplication){

        /**
         * Returns true only when the RPC service decodes the signed data; exceptions from a
         * missing private key or from getPreSignData reach the caller instead of a false result.
         */
        override suspend fun signTransaction(transaction: Transaction): Boolean {
            val iniData = getPreSignData(transaction)
            val unspentList= iniData.first
            val txParam = iniData.second

//             生成签名，并把签名完成的数据保存到tx.hexStr中



            val symbol=transaction.currency!!
            val privateKey =
                walletApplication.getAddressPrivateKey(transaction.sourceAddress)
                    ?: throw Exception("Get private key failed")


            val sigData = GoCoinHelper.transactionByPrivateKey(
                symbol,
                privateKey,
                txParam,walletApplication.isDebug)



            var successSigned=false
            // runBlocking holds the calling thread until the decode and both saves finish, so
            // successSigned is settled before it is checked below.
            runBlocking {
                val rpc = ApiService.rpc
                val decodeTransactionResult =rpc.decodeTransaction(
                     Params(
                      ParamsDecodeTransaction(sigData,symbol)
                    )
                )
                successSigned=decodeTransactionResult.success
                if(successSigned){
                    val scriptList=decodeTransactionResult.data
                    // keep only the outputs that belong to the source address
                    val unspentScriptList=scriptList?.filter { it.address== transaction.sourceAddress }?.map {
                        val unspentNew=Unspend()
                        unspentNew.hash=it.hash
                            // A value string that does not parse as a number is stored as 0.0 in
                            // value, while valueStr keeps the raw text.
                            unspentNew.value=it.value.toDoubleOrNull()?:0.00
                        unspentNew.valueStr=it.value
                        unspentNew.status=1
                        unspentNew.address=it.address
                        unspentNew.outputNo=it.outputNo
                        unspentNew
                    } ?: emptyList()

                    // Both records are written before hexStr is set, so they exist even though the
                    // transaction object is only updated afterwards.
                    walletApplication.recordService.updateExtData(transaction,unspentScriptList)
                    // saveUnspent receives both the inputs spent by this transaction and the
                    // decoded outputs that return to the source address.
                    walletApplication.unspentService.saveUnspent(transaction.sourceAddress!!,unspentList,unspentScriptList)

                }
            }
            if(successSigned){
                transaction.hexStr=sigData
                transaction.transactionTime= serverTime()
                return true
            }else{
                // On a failed decode the transaction gets error code "19" and its hexStr stays as
                // it was.
                walletApplication.recordService.updateErrorLog("19", transaction)
            }

            return successSigned
        }

        override suspend fun getPreSignData(transaction: Transaction):Pair<List<Unspend>, TxParams> {

            // get unspent from tx
            val unspentList: List<Unspend> = Gson().fromJson(
                transaction.extraData,
                object : TypeToken<List<Unspend> >() {}.type
            )

            // Entries without a hash cannot be referenced as inputs, so they are dropped; this
            // filtered list is also what the method returns as the spent inputs.
            val notHandledData = unspentList.filter {
                    !it.hash.isNullOrEmpty()
                }



            var blockNumber = 0L
            //获取最新的区块高度
            runBlocking {
                val rpc = ApiService.rpc
                val getZecLastBlockNumResult = rpc.getZecLastBlockNum(Params(Any()))
                if(getZecLastBlockNumResult.success){
                    val zecLatestData = getZecLastBlockNumResult.data as ZecBlockNum
                    // The signing parameters get the latest height plus 200, for example a height
                    // of 2,000,000 becomes 2,000,200; a null blockNum throws here.
                    blockNumber=zecLatestData.blockNum!!+200
                }else{
                    throw Exception("Get ZEC block height failed ")
                }
            }

            var totalUnspend=BigDecimal.ZERO
            val unspentlist = notHandledData.map{ unspend->
                val unspendOutputs=UnspentOutputs(
                    transaction.sourceAddress!!,
                    unspend.hash!!,
                    unspend.outputNo,
                    unspend.valueDecimal
                )
                totalUnspend=totalUnspend.add(unspend.valueDecimal)
                unspendOutputs
            }


            val receiver = Receiver()
            receiver.address=transaction.targetAddress
            receiver.value=transaction.amountDecimal

            val changeAddress=walletApplication.getChangeAddress(transaction)

            val receivers:MutableList<Receiver>
            // Accelerated transactions may carry a full receiver list as JSON in trxExtData. When
            // it is null or empty, or the transaction is not accelerated, the only receiver is the
            // target address with the transaction amount.
            if(transaction.accelerate){
                val trxDataStr=transaction.trxExtData
                if(trxDataStr!=null && trxDataStr.isNotEmpty()){
                    receivers= Gson().fromJson(
                        transaction.trxExtData,
                        object : TypeToken<MutableList<Receiver> >() {}.type
                    )
                }else{
                    receivers= mutableListOf(receiver)
                }
            }else{
                receivers= mutableListOf(receiver)
            }
            val txParam =
                ZecTxParams(unspentlist.map {
                    val unspent= Unspent()
                    unspent.txHash=it.txHash
                    unspent.txOutputN=it.txOutputN
                    unspent.address=it.address
                    unspent.txValue=it.txValue
                    // blockNumber is narrowed to Int for ZecTxParams, and the fee comes from
                    // feeDecimal.
                    unspent},receivers,changeAddress ?: "", transaction.feeDecimal,blockNumber.toInt())
            return Pair(notHandledData,txParam)

        }
    }
}
