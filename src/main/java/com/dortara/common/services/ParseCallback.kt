/*
 * Defines the callbacks reported while a file of private key entries is parsed, together with
 * numeric result codes and their bilingual message templates. Each code is used as an index into
 * ERROR_MSG, so the list order must follow the constant values. A new code needs its message
 * appended at the same position.
 */
package com.dortara.common.services

interface ParseCallback {
	fun fileError()
	fun parseStart(dataCount: Int)
	/**
	 * Receives each parsed PrivateKeyEntry along with its dataIndex.
	 */
	fun parseItem(privateKey: PrivateKeyEntry, dataIndex: Int)
	fun parseFinish(reportFilePath: String, errorReportFilePath: String)
	fun summaryMsg(isSuccess: Boolean, errorMsg: String)

	companion object {
		// The codes run without gaps from 0 to 22, and ERROR_MSG holds 23 entries, one for each
		// code.
		const val SUCCESS = 0
		const val ERROR_CODE_NON_CHAIN = 1
		const val ERROR_CODE_NON_KEY = 2
		const val ERROR_CODE_CHAIN_NOT_SUPPORTED = 3

		const val ERROR_CODE_GEN_ADDR_ERROR = 4
		// This template contains %d twice, so a caller must pass the row number twice, as in
		// String.format(ERROR_MSG[5], 3, 3). A single argument makes String.format throw.
		const val ERROR_CODE_DUPLICATED = 5
		const val ERROR_CODE_GEN_ADDR_INCONSISTENT = 6
		const val ERROR_CODE_MULTIPLE_FEE_ADDRESS = 7

		// The templates for codes 8 and 13 each contain %s twice, so they also need the address
		// supplied twice when formatted.
		const val ERROR_CODE_MISSING_GAS_FEE_ADDRESS = 8

		const val ERROR_CODE_ROW_BLANK = 9
		const val ERROR_CODE_EMPTY_NORMAL_ADDRESS = 10
		const val ERROR_CODE_MORE_THAN_ONE_EOS_ITEM = 11
		const val ERROR_CODE_ADA_VERIFACATION_FALED = 12

		const val ERROR_CODE_NO_RECEIVE_ADDRESS = 13

		const val ERROR_CODE_DUPLICATE_ADDRESS_IN_DB = 14
		const val ERROR_CODE_FEEADDRESS_EXISTS = 15
		const val ERROR_CODE_IS_FEE_ADDRESS = 16
		const val ERROR_CODE_IS_NORMAL_ADDRESS = 17
		const val ERROR_CODE_EOS_EXISTS_IN_DB = 18
		const val ERROR_CODE_IS_OTHER_FEE_ADDRESS = 19
		const val ERROR_CODE_IS_OTHER_NORMAL_ADDRESS = 20

		const val ERROR_CODE_CHECK_SERVER_FEE_ADDRESS_FAILED = 21
		const val ERROR_CODE_FEE_ADDRESS_ERROR = 22
		// The list is built with mutableListOf but typed as List, so it cannot be modified through
		// this reference.
		val ERROR_MSG: List<String> = mutableListOf(
			"",
			"未填写主链名称  Name of the mainnet was unfilled",
			"未填写私钥  Private key was unfilled",
			"不支持的主链  Unsupported mainnet",
			"无法解析私钥  Unable to parse the private key",
			"与第%d行重复  Duplicated with row no. %d",
			"生成的地址与您填写的地址不一致  The created address is different to the address you have entered",
			"配置了多个矿工费地址  Configured too many gas fee addresses",
			"缺少矿工费地址%s   Gas fee address %s was missing",
			"此行为空   Leave this row to be blank",
			"没有收币地址  No receiving address",
			"只允许一条EOS地址记录   Only one EOS address record is permitted",
			"ADA私钥地址校验失败   Failed to verify the ADA private key address",
			"没有收币地址 %s  No receiving address %s",
			"钱包已经存在该地址 Address already exists in wallet",
			"钱包已经存在矿工费地址 Gas fee address already exists in wallet",
			"该地址已经在钱包存在,并且为矿工费地址 Address already exists in this wallet as gas fee address",
			"该地址已经在钱包存在,并且为收币地址 Address already exists in this wallet as receiving address",
			"钱包已经存在EOS记录 Wallet already exists in EOS records",
			"该地址已经在其他钱包存在,并且为矿工费地址 Address already exists in another wallet as gas fee address",
			"该地址已经在其他钱包存在,并且为收币地址 Address already exists in another wallet as receiving address",
			"和服务器交验地址失败，请联系运营 Failed to check fee address with server, please contact an administrator",
			"矿工费地址错误，请参考对应地址错误信息 Fee address error, please check the corresponding error messages"
		)
	}
}
