/*
 * Assembles a chain of handlers that validates, checks, signs and saves NEAR transfers, where each
 * shown handler passes a transaction on to the next one. The chain is built in the listed order.
 * The account-info step stores the sender's account data from the RPC service as JSON in the
 * transaction's extraData, and signing reads that JSON back to get the nonce and block hash, so
 * the account-info step must come before signing. This fee calculator gives every transaction a
 * fee of zero. In shard-wallet mode, signing stores the serialized parameters instead of a signed
 * hex string.
 */
package com.dortara.common.services.newtx

import com.dortara.common.AbsWalletApplication
import com.dortara.common.gson
import com.dortara.common.lwarn
import com.dortara.common.serverTime
import com.dortara.common.toJson
import com.dortara.common.db.Transaction
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsGetNearAccountInfo
import com.dortara.common.net.ResultNearAccountInfo
import com.dortara.common.utils.bip44.GoCoinHelper
import java.math.BigDecimal
import wallet.proxy.libobj.NearTxParams
import wallet.proxy.libobj.TxParams

open class NearBuildTransaction(walletApplication: AbsWalletApplication) : BaseBuildTransaction(walletApplication) {
   override val feeCalculator: FeeCalculator get() {
      return NearFeeCalculator()
   }

   /**
    * Handlers run in this order, so moving the sign handler above the extra-data handler would
    * leave extraData unset when signing reads it.
    */
   override fun init(): TransactionHandler {
      return WorkerChainBuilder()
         .next(BroadcastTxHandler(walletApplication))
         .next(ValidateTxDataHandler(walletApplication))
         .next(FeeHandler(walletApplication))
         .next(GroupByAddressHandler(walletApplication))
         .next(CalculateAvailableBalanceHandler(walletApplication))
         .next(AmountCheckHandler(walletApplication, feeCalculator))
         .next(getExtraDataHandler())
         .next(getCurrencySignHandler())
         .next(SaveTransactionHandler(walletApplication))
         .build()
   }

   override fun getExtraDataHandler(): TransactionHandler {
      return GetNearAccountInfoHandler(walletApplication)
   }

   override fun getCurrencySignHandler(): TransactionHandler {
      // Shard wallets get the handler that only records the transaction parameters, and other
      // wallets get the handler that signs with the local private key.
      return if (walletApplication.localConfigService.isShardWallet) {
         NearShardSignTransactionHandler(walletApplication)
      } else {
         NearSignTransactionHandler(walletApplication)
      }
   }

   //获取账户信息
   private class GetNearAccountInfoHandler(walletApplication: AbsWalletApplication) :
      TransactionHandler(walletApplication), GetExtraDataInterface {
      /**
       * Each transaction is forwarded alone as a one-item list. A transaction whose lookup returns
       * null or empty is not forwarded, so it never reaches signing or saving.
       */
      override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
         for (tx in transactions) {
            //设置 extraData
            val extraData = getExtraData(tx)
            if (!extraData.isNullOrEmpty()) {
               tx.extraData = extraData
               val nextHandler = nextHandler
               nextHandler?.handleTx(currency, listOf(tx))
            }
         }
      }

      /**
       * Returns the response data as JSON only when the call reports success. A failed response,
       * or any exception (including a null sourceAddress), yields null, and the exception is
       * logged as a warning.
       */
      override suspend fun getExtraData(tx: Transaction): String? {
         try {
            val response = ApiService.rpc.getNearAccountInfo(
               Params(
                  ParamsGetNearAccountInfo(tx.sourceAddress!!)
               )
            )
            return if (response.success) response.data.toJson() else null
         } catch (e: Exception) {
            lwarn(this::class.java.simpleName, e.stackTraceToString())
         }
         return null
      }
   }

   private class NearFeeCalculator : FeeCalculator() {
      override suspend fun calculateFee(transaction: Transaction): BigDecimal {
         return BigDecimal.ZERO
      }
   }

   open class NearSignTransactionHandler(walletApplication: AbsWalletApplication ) :
      TransactionHandler(walletApplication),
      SignTransactionInterface {
      override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
         for (tx in transactions) {
            // This signTransaction either returns true or throws. A throw ends the loop, so the
            // remaining transactions are not handled.
            if (signTransaction(tx)) {
               nextHandler?.handleTx(currency, listOf(tx))
            }
         }
      }

      override suspend fun signTransaction(transaction: Transaction): Boolean {
         // Throws when no private key is found for the source address.
         val hexStr = GoCoinHelper.transactionByPrivateKey(
            transaction.currency!!,
            walletApplication.getAddressPrivateKey(transaction.sourceAddress)
               ?: throw java.lang.Exception("Get private key failed"),
            getTxParams(transaction),
            walletApplication.isDebug,
         )
         transaction.hexStr = hexStr
         transaction.transactionTime = serverTime()
         return true
      }

      override suspend fun getTxParams(tx: Transaction): TxParams {
         val extraData = tx.extraData
         val accountInfo = gson.fromJson(extraData, ResultNearAccountInfo::class.java)
         // The nonce is one past the account's current nonce, so a stored nonce of 41 signs with
         // 42.
         return NearTxParams(
            tx.amountDecimal,
            tx.feeDecimal,
            tx.memo,
            tx.sourceAddress!!,
            tx.targetAddress,
            accountInfo.nonce + 1,
            accountInfo.blockHash
         )
      }
   }

   class NearShardSignTransactionHandler(
      walletApplication: AbsWalletApplication ,
   ) : NearSignTransactionHandler(walletApplication) {
      /**
       * Leaves hexStr and transactionTime unset and stores the parameters as JSON in txParams.
       * Returning true lets doWork forward the transaction.
       */
      override suspend fun signTransaction(transaction: Transaction): Boolean {
         val params = getTxParams(transaction) ?: return false
         transaction.txParams = params.toJson()
         return true
      }
   }
}
