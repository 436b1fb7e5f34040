/*
 * Lazily builds two service clients on first access, sharing one base URL.
 */
package com.dortara.common.net

object ApiService {

    val rpc by lazy {
        HttpRepository.service(Api::class.java, Api.HTTP_BASE_URL)
    }

    val shardWalletApi by lazy {
        HttpRepository.service(ShardApi::class.java, Api.HTTP_BASE_URL)
    }

}
