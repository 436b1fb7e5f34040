/*
 * Holds an address with its private key and path. Gson maps address to the JSON name addressStr,
 * and index starts at 0.
 */
package wallet.domain

import com.google.gson.annotations.SerializedName

class WalletAddress(@SerializedName("addressStr") var address: String,
                    val privateKey: String, val path: String, var currency : String? =null) {
    var index: Long = 0
    var sign:String?=""
}
