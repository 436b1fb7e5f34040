/*
 * Holds one row of private-key input along with the address, fee-address flag and error state
 * produced while processing it.
 */
package com.dortara.common.services

import java.util.Objects

class PrivateKeyEntry(var rowNum: Int) {
    var chainName: String = ""
    var privateKey: String = ""
    var address: String? = null

    // Is it fee address this value will be 'true' , 'false'
    var isFeeAddress: String = "false"
    var errorMsg: String? = null
    var errorCode: Int = 0
    var genAddress: String? = null

    /**
     * Equality and hash use only chainName and privateKey, so two rows with the same key on the
     * same chain are equal whatever their rowNum, address or error.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as PrivateKeyEntry
        return chainName == that.chainName &&
                privateKey == that.privateKey
    }

    override fun hashCode(): Int {
        return Objects.hash(chainName, privateKey)
    }

    override fun toString(): String {
        return ("PrivateKeyEntry(mainnetName='" + chainName + '\'' +
                ", privateKey='" + privateKey + '\'' +
                ", address=" + address +
                ", isFeeAddress=" + isFeeAddress +
                ", errorMsg=" + errorMsg +
                ')')
    }
}
