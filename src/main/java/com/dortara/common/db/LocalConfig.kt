/*
 * Holds the device's wallet settings as one ORMLite entity: identifiers, key material, salt and
 * TEE data, plus a device source code from the companion object. No id field is declared, so
 * ORMLite's update, delete and refresh by id cannot be used on it.
 */
package com.dortara.common.db

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "t_local_config")
class LocalConfig {

    @DatabaseField(columnName = "registered", defaultValue = "0")
    var registered: Boolean = false

    @DatabaseField(columnName = "walletId")
    var walletId: String? = null

    /**
     * Width 2048 sets the column size for key material, and keyStore uses the same width.
     */
    @DatabaseField(columnName = "private_key", width = 2048)
    var privateKey: String? = ""

    @DatabaseField(columnName = "keystore", width = 2048)
    var keyStore: String? = ""

    @DatabaseField(columnName = "merchantId")
    var merchantId: String? = ""

    @DatabaseField(columnName = "salt")
    var salt: String? = null

    @DatabaseField(columnName = "device_uuid")
    var deviceUuid: String? = null

    @DatabaseField(columnName = "google_key")
    var googleKey: String? = null


    @DatabaseField(columnName = "update_time", defaultValue = "0")
    var updateTime: String? = null

    /**
     * The Kotlin default DEVICE_SOURCE_MNEMONIC is 0, which matches the column's schema default of
     * 0.
     */
    @DatabaseField(columnName = "device_source", defaultValue = "0")
    var deviceSource: Int? = DEVICE_SOURCE_MNEMONIC

    @DatabaseField(columnName = "tee_public_key")
    var teePublicKey: String? = ""

    @DatabaseField(columnName = "tee_shard")
    var teeShard: String? = ""

    companion object {
        const val DEVICE_SOURCE_MNEMONIC = 0
        const val DEVICE_SOURCE_IMPORT_PRIVATE = 1
        const val DEVICE_SOURCE_SHARD = 2
    }

}
