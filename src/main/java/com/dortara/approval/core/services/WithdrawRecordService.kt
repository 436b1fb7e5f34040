/*
 * Takes withdrawal records pushed in requests, saves them to a local table through an ORMLite DAO,
 * and then hands the same request to the application's recordService. Local rows are deleted again
 * when that hand-off does not answer "0000". A resent recordId is checked against the stored row
 * instead of being inserted again. Status updates and acceleration are passed straight through.
 * Rebuilding needs all of its parameters, an existing local row and a passing signature check
 * before it is handed on.
 */
package com.dortara.approval.core.services

import com.dortara.approval.core.WalletApplication
import com.dortara.approval.core.controller.RebuildRecordMessage
import com.dortara.approval.core.controller.WithdrawRecord
import com.dortara.approval.core.db.LocalWithdrawRecord
import com.dortara.approval.core.utils.Constants
import com.dortara.common.equalsNum
import com.dortara.common.linfo
import com.dortara.common.lerror
import com.dortara.common.log
import com.dortara.common.lwarn
import com.dortara.common.serverTime
import com.dortara.common.net.websocket.AccelerateMessage
import com.dortara.common.net.websocket.RequestObj
import com.dortara.common.net.websocket.ResponseObj
import com.dortara.common.net.websocket.toErrorResponse
import com.dortara.common.net.websocket.toSuccessResponse
import com.dortara.common.services.BaseService
import com.dortara.common.utils.ReflectUtils
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.DaoManager
import java.math.BigDecimal

/**
 * 提币记录处理类服务
 */
class WithdrawRecordService(app: WalletApplication) : BaseService(app) {

    /**
     * Log tag used by every log call in this class.
     */
    private val TAG = "RecordService"

    // 把服务存储到本地
    private val recordService by lazy { app.recordService }

    /**
     * The DAO is built on first use against the application's hotDataConnectionSource, so nothing
     * touches the database until a method that needs it runs.
     */
    private val withdrawRecordDao: Dao<LocalWithdrawRecord, Int> by lazy {
        DaoManager.createDao(
            WalletApplication.INSTANCE.hotDataConnectionSource, LocalWithdrawRecord::class.java
        )
    }

    /**
     * 更新提币记录状态
     * @return ResponseObj
     */
    fun updateRecordStatus(params: RequestObj<String>): ResponseObj {
        // Passes the request through unchanged; this service adds no checks or local writes here.
        return recordService.updateRecordStatus(params)
    }

    /**
     * 加速提币记录
     * @return ResponseObj
     */
    fun accelerateRecord(params: RequestObj<AccelerateMessage>): ResponseObj {
        // Passes the request through unchanged, like updateRecordStatus.
        return recordService.accelerateRecord(params)
    }

    /**
     *
     * 新的提币记录
     */
    fun newRecordReceived(params: RequestObj<List<WithdrawRecord>>): ResponseObj {
        // Data may be null here, but the !! below throws NullPointerException in that case. An
        // empty list builds nothing and then fails at withdrawRecords[0] with an index error.
        val withdrawRecords: List<WithdrawRecord>? = params.data
        log(TAG, "withdraw_records-收到新的提币请求-${withdrawRecords?.map { it.businessId }}")
        // 把收到的提币请求记录转换为本地记录
        val insertRecords: ArrayList<LocalWithdrawRecord> = ArrayList()
        withdrawRecords!!.forEach {
            val insertRecord: com.dortara.approval.core.db.LocalWithdrawRecord =
                LocalWithdrawRecord()
            insertRecord.recordId = it.recordId
            insertRecord.businessId = it.businessId
            insertRecord.targetAddress = it.address
            insertRecord.currency = it.currency
            insertRecord.flag = it.flag
            // The amount is stored as a Double, so any precision beyond a Double is not kept
            // locally.
            insertRecord.amount = it.amount.toDouble()
            insertRecord.reviewPubkeys = it.reviewPkId
            insertRecord.reviewSigns = it.reviewSign
            // Every new row starts with status 0 and a createTime taken from serverTime() at
            // receipt.
            insertRecord.status =  0
            insertRecord.createTime = serverTime()
            insertRecord.currencyName = it.currencyName
            insertRecord.accuracy = it.decimals
            insertRecord.dortaraId = it.dortaraId
            insertRecord.senderAddressIndex = it.targetAddrIndex

            insertRecords.add(insertRecord)
        }
        // 保存到DB中
        val count: Int
        // Only the first element's recordId is looked up, and that one result decides the branch
        // for the whole list. For example, if the first of three records is already stored, none
        // of the three is inserted.
        val localWithdrawRecord = withdrawRecordDao.queryForEq(
            ReflectUtils.getColumnName(LocalWithdrawRecord::class.java, LocalWithdrawRecord::recordId), withdrawRecords[0].recordId
        )
        var insertResponse: ResponseObj
        if (localWithdrawRecord.isEmpty()) {
            try {
                // Returns how many rows were written. If it throws, the method answers "0001"
                // without calling recordService.
                count = withdrawRecordDao.create(insertRecords)
            } catch (e: Exception) {
                lwarn(TAG, e.stackTraceToString())
                return params.toErrorResponse("0001")
            }
            // A count of 0 also answers "0001", and recordService is never called.
            if (count > 0) {
                // 生成记录
                val response = recordService.newRecordReceived(params)
                // "0000" is the success code. Any other response causes the rows just written to
                // be removed, so the local table only keeps records that recordService accepted.
                if (response.code == "0000"){
                    try {
                        insertResponse = params.toSuccessResponse()
                    } catch (e: Exception) {
                        // If building the success response fails, the rows are rolled back as
                        // well, so that failure is treated like a rejected hand-off.
                        deleteRecord(insertRecords)
                        lerror(TAG, "withdraw_records-提币记录创建失败")
                        lerror(TAG, e.stackTraceToString())
                        insertResponse = params.toErrorResponse("0001")
                    }
                }else{
                    deleteRecord(insertRecords)
                    insertResponse = response
                }
            } else {
                insertResponse = params.toErrorResponse("0001")
            }

        } else {
            // This branch handles a resend of a stored recordId. It writes no rows and only checks
            // that the resend matches what was stored.
            var businessResponse: ResponseObj
            // 数据库中已存在相同recordId的记录
            val lwr = localWithdrawRecord[0]
            withdrawRecords[0].also {
                // 如果币种，数量，提币地址，flag，签名，验签公钥不相同则报错
                // The stored amount is a Double, so the resent amount is compared as a Double too.
                if (lwr.currency != it.currency || !BigDecimal.valueOf(lwr.amount).equalsNum(BigDecimal.valueOf(it.amount.toDouble()))
                    || lwr.targetAddress != it.address || lwr.flag != it.flag || lwr.reviewSigns != it.reviewSign
                    || lwr.reviewPubkeys != it.reviewPkId
                ) {
                    return params.toErrorResponse("2007")
                }
            }

            // A matching resend is forwarded to recordService again. That response decides the
            // answer, just as in the insert branch.
            val response = recordService.newRecordReceived(params)
            if (response.code == "0000"){
                try {
                    businessResponse = params.toSuccessResponse()
                } catch (e: Exception) {
                    deleteRecord(insertRecords)
                    lerror(TAG, "withdraw_records-提币记录创建失败")
                    lerror(TAG, e.stackTraceToString())
                    businessResponse = params.toErrorResponse("0001")
                }
            }else{
                // This request wrote no rows, so this deletes nothing and the stored row stays.
                deleteRecord(insertRecords)
                businessResponse = response
            }
                return businessResponse
        }
        return insertResponse
    }

    /**
     * Deletes the rows that create wrote, by the ids it set. Rows never written have id 0 and
     * match nothing.
     */
    private fun deleteRecord(insertRecords: ArrayList<LocalWithdrawRecord>) {
        val deleteBuilder = withdrawRecordDao.deleteBuilder()
        // Builds a delete with "id IN (ids of insertRecords)", so only rows from this call's list
        // can be removed.
        deleteBuilder.where().`in`(ReflectUtils.getColumnName(LocalWithdrawRecord::class.java, LocalWithdrawRecord::id), insertRecords.map { it.id })
        deleteBuilder.delete()
    }

    /**
     *
     * 重建提币记录
     */
    fun rebuildRecord(rebuildRecordMessage: RequestObj<RebuildRecordMessage>): ResponseObj {
        // A request without data throws NullPointerException here instead of returning an error
        // response.
        val rebuildRecordData = rebuildRecordMessage.data!!
        // 检查参数
        if (rebuildRecordData.recordId.isEmpty() || rebuildRecordData.sign.isNullOrEmpty() || rebuildRecordData.reviewPubkeyId.isNullOrEmpty() || rebuildRecordData.salt.isNullOrEmpty()) {
            return rebuildRecordMessage.toErrorResponse("1003", "缺少必要参数")
        }
        // 查询这条记录是否存在
        val localWithdrawRecord =
            withdrawRecordDao.queryBuilder().where()
                .eq(ReflectUtils.getColumnName(LocalWithdrawRecord::class.java, LocalWithdrawRecord::recordId), rebuildRecordData.recordId)
                .queryForFirst()
        // 如果记录不存在
        if (localWithdrawRecord == null) {
            return rebuildRecordMessage.toErrorResponse(
                "4001", "下发记录不存在"
            )
        } else {
            // 验签
            val signCheckResult: Boolean
            try {
                // The check uses the stored local row, not data from the request. A false result
                // and a thrown exception both answer "2001", so the caller cannot tell them apart.
                signCheckResult =
                    Constants.resendSignCheck(localWithdrawRecord, rebuildRecordData.sign!!, rebuildRecordData.reviewPubkeyId!!, rebuildRecordData.salt!!)
                linfo(TAG, "recordId=${rebuildRecordData.recordId} 重新下发验签结果：$signCheckResult")
                // 如果验签失败
                if (!signCheckResult) {
                    return rebuildRecordMessage.toErrorResponse("2001", "验签失败")
                }
            } catch (e: Exception) {
                lwarn(TAG, e.stackTraceToString())
                return rebuildRecordMessage.toErrorResponse("2001", "验签失败")
            }
            // 保存记录
            val restartResponse: ResponseObj
            try {
                // Only an exception from recordService is mapped to "3001". Any response it
                // returns, success or not, goes back unchanged, and this method writes nothing
                // locally.
                restartResponse = recordService.rebuildRecord(rebuildRecordMessage)
            } catch (e: Exception) {
                lwarn(TAG, e.stackTraceToString())
                return rebuildRecordMessage.toErrorResponse("3001", "sql 异常")
            }
            return restartResponse
        }
    }

}
