/*
 * Gson request body naming an NFT by protocol, contract address and token ID, plus the address
 * whose balance is asked for.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsGetNftBalance(
    @field:SerializedName("protocol")
    val protocol: String,
    @field:SerializedName("contractAddress")
    val contractAddress: String,
    @field:SerializedName("tokenId")
    val tokenId: String,
    @field:SerializedName("address")
    val address: String,
)
