/*
 * Business exception for when the server holds wallet addresses that are absent locally.
 */
package com.dortara.common.exception

class ServerHasMoreAddressException(msg: String = "服务器包含本地不存在的钱包地址") : DortaraBusinessException(msg)
