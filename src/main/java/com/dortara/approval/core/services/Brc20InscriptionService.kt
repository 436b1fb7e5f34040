/*
 * Builds and broadcasts a BRC-20 transfer inscription for one record. It fetches the BTC fee rate,
 * derives a fee amount, selects unspent outputs and builds a JSON transfer payload. GoCoinHelper
 * then signs a commit transaction and reveal transactions. Both raw transactions are saved on the
 * record with status 1 before the commit transaction is sent, and a returned hash then overwrites
 * commitRawTx.
 */
package com.dortara.approval.core.services

import com.dortara.approval.core.WalletApplication
import com.dortara.common.gson
import com.dortara.common.db.InscriptionRecord
import com.dortara.common.net.Fee
import com.dortara.common.services.FeeService
import com.dortara.common.services.brc20.AbsBrc20InscriptionService
import com.dortara.common.utils.bip44.GoCoinHelper
import java.math.BigDecimal
import wallet.domain.BtcReceiver
import wallet.proxy.libobj.Brc20TxParams

class Brc20InscriptionService(walletApplication: WalletApplication) :
    AbsBrc20InscriptionService(walletApplication) {

    override suspend fun startInscription(inscriptionRecord: InscriptionRecord) {
        //计算btc网络费
        val result = FeeService.getFee("BTC", "BTC", walletApplication)
        // A null or unsuccessful fee lookup returns early, leaving the record unchanged and
        // unsaved.
        if (result?.success != true) {
            return
        }
        val feeRate = BigDecimal((result.data as Fee).txFee)
        val s3 = feeRate.divide(BigDecimal("1000"))
        // With a txFee of 20, s3 is 0.02 and minerFeeBtc is 0.02 × 267 = 5.34.
        val minerFeeBtc = s3.multiply(BigDecimal.valueOf(267))
        // commit tx:request list unspend vout item, toAddress, toAddress amount(satoshi), ownerAddress, satoshi fee/byte
        inscriptionRecord.fee = (result.data as Fee).txFee
        inscriptionRecord.feeTxAmount = minerFeeBtc.toPlainString()
        val unspendList =
            walletApplication.unspentService.getAllUnspent(inscriptionRecord.address, "BTC")
        // Selects UTXOs covering one receiver worth minerFeeBtc at feeRate; a null result throws
        // at the !! when the params are built.
        val bestUtxoResults = GoCoinHelper.getBestUtxos(
            "BTC",
            unspendList,
            mutableListOf(BtcReceiver().apply {
                address = ""
                value = minerFeeBtc
            }),
            feeRate,
            inscriptionRecord.address,
            walletApplication.isDebug
        )

        //构建 BRC-20钱包输入参数
        val contentStr =
            "{\"p\":\"brc-20\",\"op\":\"transfer\",\"tick\":\"${inscriptionRecord.tick}\",\"amt\":\"${inscriptionRecord.amount}\"}"
        val privateKey = walletApplication.getAddressPrivateKey(inscriptionRecord.address)

        val params = Brc20TxParams(
            contentStr,
            inscriptionRecord.address,
            inscriptionRecord.address,
            bestUtxoResults!!.unspends,
            inscriptionRecord.address,
            feeRate,
            1L,
            privateKey!!,
            BRC20_OUTPUT_BTC_AMOUNT
        )
        // feeTx becomes the commit transaction and the first inscribeTxes entry becomes the reveal
        // transaction.
        val inscribeResult = gson.fromJson(
            GoCoinHelper.transactionByPrivateKey("BRC20", privateKey, params, walletApplication.isDebug),
            Brc20InscribeResult::class.java
        )

        inscriptionRecord.commitRawTx = inscribeResult.feeTx
        inscriptionRecord.revealRawTx = inscribeResult.inscribeTxes[0]
        // Saving before broadcasting keeps both raw transactions stored even if sendTx fails.
        inscriptionRecord.status = 1
        inscriptionRecordDao.batchSaveRecord(inscriptionRecord)


        //发送commit 交易
        val commitTxHash = sendTx(inscriptionRecord, 0)
        // Only a non-empty hash replaces the stored raw commit transaction.
        if (!commitTxHash.isNullOrEmpty()) {
            inscriptionRecord.commitRawTx = commitTxHash
            inscriptionRecordDao.batchSaveRecord(inscriptionRecord)
        }
    }

}
