/*
 * Describes one block by id, number and timestamp, each mapped by Gson to a key of the same name.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName

data class Block(
    @SerializedName("blockId")
    val blockId: String,
    @SerializedName("blockNumber")
    val blockNumber: Long,
    @SerializedName("blockTimeStamp")
    val blockTimeStamp : Long
)
