/*
 * Reports rejected addresses in two nullable lists: general errors and fee-address errors.
 */
package com.dortara.common.net

data class SubmitImportAddressResult(val errorList: List<ErrorAddress>?, val feeAddrErrorList: List<ErrorAddress>?)
