package com.dortara.common.net.websocket

/*
 * 错误代码
 */
object ErrorCode {

    /**
     * Codes are four-digit strings. Keep them as text, since parsing to Int turns "0000" and
     * "0001" into 0 and 1.
     */
    const val CODE_SUCCESS = "0000"
    const val CODE_UNKNOWN_ERROR = "0001"

    // General Error
    const val CODE_CMD_NOT_FOUND = "1000"
    const val CODE_SIGN_ERROR = "1001"
    const val CODE_PRIVATE_KEY_NOT_FOUND = "1002"
    const val CODE_NONE_PARAM = "1003"
    const val CODE_TIME_DIFF_OUT_OF_THRESHOLD = "1004" // 时差大于规定的阈值
    const val CODE_SOURCE_ADDRESS_OR_ACCOUNT_NULL = "1005" // source address or account is null

    // API Error
    const val CODE_CHECK_SIGN_ERROR = "2001"
    const val CODE_GOOGLE_CODE_ERROR = "2002" // google verify code is error
    const val CODE_TRANSACTION_NOT_EXIST = "2003"
    const val CODE_TRANSACTION_ALREADY_END = "2004"
    const val CODE_TOO_MANY_REQUEST = "2005"
    const val CODE_TRANSACTION_CANNOT_BE_CANCELED = "2006" // Transaction cannot be cancelled
    const val CODE_TRANSACTION_EXISTS = "2007" //  transaction already exists

    /**
     * 2008 to 2010 are declared below under Transaction Error, so check new codes against the
     * whole list to keep them unique.
     */
    const val CODE_ADDRESS_NOT_FOUND = "2011"
    const val CODE_PRE_TASK_NOT_COMPLETE = "2012"
    const val CODE_TRANSACTION_ACC_EXISTS = "2013" // Transaction account already exists
    const val CODE_ACC_NOT_SUPPORTED = "2014"
    const val CODE_FAILED_ACC = "2015"

    //  Transaction Error
    const val CODE_NO_COLLECT_RECORD = "2008"
    const val CODE_FEE_TOO_LOW = "2009"
    const val CODE_INSUFFICIENT_FUNDS = "2010" // Insufficient funds in System

    // Db Exception
    const val CODE_SQL_ERROR = "3001"
    const val CODE_NOT_MNEMONIC_WALLET = "3002"

    // CMD Permissions Error
    const val CODE_NOT_PERMITTED = "4001"


}
