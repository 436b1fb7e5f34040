/*
 * Keeps the wallet's single configuration row in a hot database, checking a cold database when the
 * hot one has no rows, and stores its secret fields AES-encrypted under a key hashed from the user
 * password plus the row's update time. checkPasswd reads the stored row and checkPwd decrypts its
 * fields in place. On success checkPwd caches the decrypted config, the password and the private
 * key, then saveConfig re-encrypts everything under a new update time. googleKey, pubKey and the
 * RSA helpers work on that decrypted in-memory config, so they need a passed check or a freshly
 * built config first.
 */
package com.dortara.common.services

import com.dortara.approval.core.common.utils.GoogleAuthenticator
import com.dortara.common.AbsWalletApplication
import com.dortara.common.linfo
import com.dortara.common.lwarn
import com.dortara.common.md5
import com.dortara.common.serverTime
import com.dortara.common.db.Address
import com.dortara.common.db.LocalConfig
import com.dortara.common.utils.bip44.GoCoinHelper
import com.dortara.common.utils.cypto.AES
import com.dortara.common.utils.cypto.Base64
import com.dortara.common.utils.cypto.OTP
import com.dortara.common.utils.cypto.RSAEncrypt
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.DaoManager
import com.j256.ormlite.misc.TransactionManager
import com.j256.ormlite.table.TableUtils
import java.sql.SQLException
import wallet.proxy.WalletSdk

class LocalConfigService(walletApplication: AbsWalletApplication) :
    BaseService(walletApplication) {

    /**
     * When non-null, userPassword reads and writes go through this object; set it before
     * userPassword, since a value stored in the backing field earlier is no longer read.
     */
    var userPasswordEncrypter: UserPasswordEncrypter? = null
    var userPassword: String? = null
        set(value) {
        if (userPasswordEncrypter != null) {
            userPasswordEncrypter?.save(value)
            field = null
        } else {
            field = value
        }
    }
        get() {
        if (userPasswordEncrypter != null) {
            return userPasswordEncrypter?.read()
        } else {
            return field
        }

    }

    /**
     * Loads only while the field is null. A failed query on either database returns null without
     * caching, so the next read retries. With the hot table present it picks the last hot row, a
     * new empty LocalConfig when the cold database is also empty, or null (not cached) when only
     * the cold one has rows. Rows come back as stored; checkPwd later replaces this field with the
     * decrypted copy.
     */
    var localConfig: LocalConfig? = null
        get() {
        if (field == null) {
            var tempConfig = listOf<LocalConfig>()
            try {
                tempConfig = localConfigDao.queryForAll()
            } catch (ex: Exception) {
                lwarn(javaClass.name, ex.stackTraceToString())
                return null
            }

            val localConfigColdDao = DaoManager.createDao(
                walletApplication.coldDataConnectionSource,
                LocalConfig::class.java
            )
            var tempColdDbConfig = listOf<LocalConfig>()
            try {
                tempColdDbConfig = localConfigColdDao.queryForAll()
            } catch (e: Exception) {
                lwarn(javaClass.name, e.stackTraceToString())
                return null
            }
            if (localConfigDao.isTableExists) {
                field = if (tempConfig.isNotEmpty()) {
                    tempConfig.last()
                } else if (tempColdDbConfig.isEmpty()) {
                    LocalConfig()
                } else {
                    null
                }
            } else {
                field = LocalConfig()
            }
        }
        return field
    }

    /**
     * Created on first use; its connection source is also the one resetConfigData and saveConfig
     * write through.
     */
    val localConfigDao: Dao<LocalConfig, String> by lazy {
        DaoManager.createDao(walletApplication.hotDataConnectionSource, LocalConfig::class.java)
    }


    @Throws(SQLException::class)
    private fun resetConfigData() {
        // The raw "1=1" condition makes each builder delete every row; the two deletes are
        // separate, so a failure on the address table leaves the config rows already removed.
        val deleteBuilder = localConfigDao.deleteBuilder()
        deleteBuilder.setWhere(deleteBuilder.where().raw("1=1"))
        deleteBuilder.delete()
        // the id type is irrelevant for a delete of every row
        val addressDao: Dao<Address, Any> = DaoManager.createDao(
            localConfigDao.connectionSource,
            Address::class.java
        )
        val addressDeleteBuilder = addressDao.deleteBuilder()
        addressDeleteBuilder.setWhere(addressDeleteBuilder.where().raw("1=1"))
        addressDeleteBuilder.delete()
    }

    /**
     * Generates a secret on first read and keeps it only in memory until the next saveConfig;
     * throws when localConfig is null.
     */
    val googleKey: String
        get() {
        if (localConfig!!.googleKey == null) {
            localConfig!!.googleKey =
                GoogleAuthenticator.generateSecretKey()!!
        }
        return localConfig!!.googleKey!!
    }

    val deviceId: String?
        get() = localConfig?.deviceUuid

    /**
     * Writes a fresh row rather than updating the old one; every secret is encrypted under SHA-256
     * of userPassword concatenated with the new update time, e.g. password "abc" and time "123"
     * hash "abc123". A null userPassword contributes the text "null".
     */
    fun saveConfig() {
        val tmp = LocalConfig()
        tmp.updateTime = System.currentTimeMillis().toString()
        // The key changes on every save because the time does, which is why checkAllPwd takes
        // updateTime from the stored row.
        val pwd = OTP.getSHA256(userPassword + tmp.updateTime)!!
        tmp.googleKey = pwd.let { AES.ecbEncrypt(localConfig!!.googleKey!!, it) }


        // keyStore may be absent and stays null; privateKey, googleKey and salt must be present or
        // the !! throws.
        tmp.keyStore = localConfig!!.keyStore?.let { pwd.let { it1 -> AES.ecbEncrypt(it, it1) } }


        tmp.privateKey = pwd.let { AES.ecbEncrypt(localConfig?.privateKey!!, it) }
        // teeShard and teePublicKey are written only when deviceSource is 2; otherwise the new row
        // leaves them null.
        if (localConfig!!.deviceSource == 2) {
            tmp.teeShard =
                pwd.let { AES.ecbEncrypt(localConfig?.teeShard!!, it) }
        }
        tmp.salt = pwd.let { AES.ecbEncrypt(localConfig!!.salt!!, it) }
        tmp.deviceUuid = localConfig?.deviceUuid
        tmp.merchantId = localConfig?.merchantId
        tmp.deviceSource = localConfig?.deviceSource
        tmp.walletId = localConfig?.walletId
        if (localConfig!!.deviceSource == 2) {
            tmp.teePublicKey =
                pwd.let { AES.ecbEncrypt(localConfig?.teePublicKey!!, it) }
        }
        tmp.registered = localConfig!!.registered

        // Clearing and inserting in one transaction means a failed insert rolls back the clear;
        // the exception still propagates.
        val data = localConfigDao.queryForAll()
        if (data != null && data.isNotEmpty()) {
            try {
                TransactionManager.callInTransaction(localConfigDao.connectionSource) {
                    TableUtils.clearTable(localConfigDao.connectionSource, LocalConfig::class.java)
                    localConfigDao.create(tmp)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                throw e
            }
        } else {
            localConfigDao.create(tmp)
        }
    }

    companion object {

        /**
         * Shared by every instance; set by checkPwd and generatePrivateKey, read by pubKey.
         */
        var privateKey: String? = null
    }

    private var lastKeystoreCheckTime = 0L

    /**
     * With stored rows the password is checked against the first row, and a pass also re-saves it
     * through checkPwd; with none, it is compared with the in-memory userPassword.
     */
    @Throws(SQLException::class)
    fun checkPasswd(password: String): Boolean {
        val localConfig: List<LocalConfig> = localConfigDao.queryForAll()
        if (localConfig.isNotEmpty()) {
            val result = checkAllPwd(password, localConfig)
            if (result) {
                lastKeystoreCheckTime = System.currentTimeMillis()
            }
            return result
        } else {
            return password == userPassword
        }
    }


    private fun checkAllPwd(password: String, configs: List<LocalConfig>): Boolean {
        val config = configs.first()
        // Mirrors saveConfig's key derivation; rows with no update time use the hash of the
        // password alone.
        val SHAPassword = if (config.updateTime.isNullOrEmpty()) {
            OTP.getSHA256(password)
        } else {
            OTP.getSHA256(password + config.updateTime)
        }!!
        if (checkPwd(config, SHAPassword, password)) return true

        // fall back to the MD5-derived key, on the row as stored: the attempt above may have
        // replaced some of config's fields before it failed
        val md5Password = if (config.updateTime.isNullOrEmpty()) {
            password.md5()
        } else {
            (password + config.updateTime).md5()
        }
        val md5Result = checkPwd(localConfigDao.queryForAll().first(), md5Password, password)
        return md5Result
    }


    /**
     * Decrypts the given config's fields in place; any decryption error yields false. deviceSource
     * null or non-zero passes; 0 also verifies the password against the keystore. A pass caches
     * password, config and private key, then saveConfig re-encrypts with the SHA-256 key, so a row
     * opened with the MD5 key is rewritten under the SHA-256 key.
     */
    private fun checkPwd(
        localConfig: LocalConfig,
        passwd: String,
        password: String
    ): Boolean {
        var result = false

        try {
            localConfig.privateKey =
                passwd.let { AES.ecbDecrypt(localConfig.privateKey!!, it) }
            localConfig.googleKey =
                passwd.let { AES.ecbDecrypt(localConfig.googleKey!!, it) }
            // teeShard is decrypted only for deviceSource 2, while teePublicKey is decrypted
            // whenever present.
            if (localConfig.deviceSource == 2) {
                localConfig.teeShard =
                    passwd.let { AES.ecbDecrypt(localConfig.teeShard!!, it) }
            }
            localConfig.keyStore =
                localConfig.keyStore?.let { AES.ecbDecrypt(it, passwd) }
            localConfig.salt =
                passwd.let { AES.ecbDecrypt(localConfig.salt!!, it) }
            if (localConfig.teePublicKey != null) {
                localConfig.teePublicKey = passwd.let {
                    AES.ecbDecrypt(
                        localConfig.teePublicKey!!,
                        passwd
                    )
                }
            }
        } catch (e: Exception) {
            lwarn("checkPwd", e.stackTraceToString())
            e.printStackTrace()
            return false
        }
        val deviceSource = localConfig.deviceSource
        val keystoreSize = localConfig.keyStore?.length

        linfo(
            "checkPwd",
            "deviceSource:$deviceSource,keystoreSize:$keystoreSize"
        )
        if (localConfig.deviceSource == null || localConfig.deviceSource != 0) {
            result = true
        } else {
            // check keystore.
            try {

                result = GoCoinHelper.checkPassword(
                    password,
                    localConfig.keyStore
                )
                if (result) {
                    // The keystore is replaced by the one restoreWallet returns, and that is what
                    // saveConfig persists.
                    val newKeyStore =
                        WalletSdk.restoreWallet(localConfig.keyStore!!, password).keyStore
                    localConfig.keyStore = newKeyStore
                }
            } catch (e: Throwable) {
                lwarn("checkPwd-checkKeystore", e.stackTraceToString())
                e.printStackTrace()
                result = false
            }
        }
        if (result) {
            userPassword = password
            localConfig.let {
                this.localConfig = it
                privateKey = it.privateKey!!
            }
            saveConfig()
        }
        return result
    }

    private var publicKey = ""
    /**
     * Does nothing when both this instance's publicKey and the config's privateKey are set;
     * otherwise makes a new RSA pair (index 1 public, index 0 private), kept in memory until
     * saveConfig.
     */
    fun generatePrivateKey() {
        if (publicKey.isNotEmpty() && localConfig?.privateKey.isNullOrEmpty().not()) {
            return
        } else {
            val keyMap = RSAEncrypt.genKeyPair()!!
            publicKey = keyMap[1]
            localConfig?.privateKey = keyMap[0]
            privateKey = keyMap[0]
        }
    }

    fun getQRBarcodeURL(userName: String): String {
        return GoogleAuthenticator.getQRBarcodeURL(userName, googleKey)
    }

    /**
     * Validates the code against googleKey using serverTime rather than the device clock.
     */
    fun checkGoogleCode(code: String): Boolean {
        return GoogleAuthenticator.authcode(
            code,
            googleKey,
            serverTime()
        )
    }

    /**
     * Returns "" when neither a public key nor the shared private key is known.
     */
    val pubKey: String
        get() {
        // derive the public key from the stored private key when it is not known yet
        if (publicKey.isEmpty() && privateKey.isNullOrEmpty().not()) {
            publicKey = Base64.encode(RSAEncrypt.getPubKey(RSAEncrypt.strToPrivateKey(privateKey!!))?.encoded)
        }
        return publicKey
    }

    /**
     * Legacy means a non-empty keystore with deviceSource null or 0.
     */
    val isLegacyWallet: Boolean
        get() = localConfig?.keyStore.isNullOrEmpty().not() &&
                (localConfig?.deviceSource == null || localConfig?.deviceSource == 0)

    /**
     * Evaluates isLegacyWallet first; if that is true, isShardWallet is skipped, and it throws
     * when localConfig is null.
     */
    val isImportedWallet: Boolean
        get() = !isLegacyWallet && !isShardWallet

    val isShardWallet: Boolean
        get() = localConfig!!.deviceSource == 2


    @Throws(Exception::class)
    fun encryptByPublicKey(privateKey: String): String {
        return RSAEncrypt.encryptByPublicKey(RSAEncrypt.strToPublicKey(pubKey), privateKey)
    }

    /**
     * Uses the config's private key, not the shared one; input is Base64, and the decrypted bytes
     * become a String as UTF-8.
     */
    fun decryptByPrivateKey(data: String): String {
        val key = RSAEncrypt.strToPrivateKey(localConfig?.privateKey!!)
        val bytes = Base64.decode(data)!!
        val realData = RSAEncrypt.decryptByPrivateKey(key, bytes)!!
        return String(realData)
    }

    data class SignExtraData(
        val merchantId: String = "",
        val deviceUuid: String = "",
    )

    /**
     * save receives whatever is assigned to userPassword, null included; read supplies every
     * userPassword read.
     */
    interface UserPasswordEncrypter {
        fun save(pwd: String?)
        fun read(): String?
    }


}
