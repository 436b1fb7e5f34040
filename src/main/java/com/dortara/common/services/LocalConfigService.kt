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
import com.j256.ormlite.table.TableUtils
import java.sql.SQLException
import wallet.proxy.WalletSdk

class LocalConfigService(walletApplication: AbsWalletApplication) :
    BaseService(walletApplication) {

    var userPasswordEncrypter: UserPasswordEncrypter? = null
    private var userPassword: String? = null

    fun setUserPassword(value: String?) {
        if (userPasswordEncrypter != null) {
            userPasswordEncrypter?.save(value)
            userPassword = null
        } else {
            userPassword = value
        }
    }

    fun getUserPassword(): String? {
        if (userPasswordEncrypter != null) {
            return userPasswordEncrypter?.read()
        } else {
            return userPassword
        }

    }

    private var localConfig: LocalConfig? = null

    fun setLocalConfig(config: LocalConfig?) {
        this.localConfig = config
    }

    fun getLocalConfig(): LocalConfig? {
        if (localConfig == null) {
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
                return null
            }
            if (localConfigDao.isTableExists) {
                localConfig = if (tempConfig.isNotEmpty()) {
                    tempConfig.last()
                } else if (tempColdDbConfig.isEmpty()) {
                    LocalConfig()
                } else {
                    null
                }
            } else {
                localConfig = LocalConfig()
            }
        }
        return localConfig
    }

    val localConfigDao: Dao<LocalConfig, String> by lazy {
        DaoManager.createDao(walletApplication.hotDataConnectionSource, LocalConfig::class.java)
    }


    @Throws(SQLException::class)
    private fun resetConfigData() {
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

    fun getGoogleKey(): String {
        if (getLocalConfig()!!.googleKey == null) {
            getLocalConfig()!!.googleKey =
                GoogleAuthenticator.generateSecretKey()!!
        }
        return getLocalConfig()!!.googleKey!!
    }

    fun getDeviceId(): String? {
        return getLocalConfig()?.deviceUuid
    }

    fun saveConfig() {
        val tmp = LocalConfig()
        tmp.updateTime = System.currentTimeMillis().toString()
        val pwd = OTP.getSHA256(getUserPassword() + tmp.updateTime)!!
        tmp.googleKey = pwd.let { AES.ecbEncrypt(getLocalConfig()!!.googleKey!!, it) }


        tmp.keyStore = getLocalConfig()!!.keyStore?.let { pwd.let { it1 -> AES.ecbEncrypt(it, it1) } }


        tmp.privateKey = pwd.let { AES.ecbEncrypt(getLocalConfig()?.privateKey!!, it) }
        if (getLocalConfig()!!.deviceSource == 2) {
            tmp.teeShard =
                pwd.let { AES.ecbEncrypt(getLocalConfig()?.teeShard!!, it) }
        }
        tmp.salt = pwd.let { AES.ecbEncrypt(getLocalConfig()!!.salt!!, it) }
        tmp.deviceUuid = getLocalConfig()?.deviceUuid
        tmp.deviceSource = getLocalConfig()?.deviceSource
        tmp.walletId = getLocalConfig()?.walletId
        if (getLocalConfig()!!.deviceSource == 2) {
            tmp.teePublicKey =
                pwd.let { AES.ecbEncrypt(getLocalConfig()?.teePublicKey!!, it) }
        }
        tmp.registered = getLocalConfig()!!.registered

        val data = localConfigDao.queryForAll()
        if (data != null && data.isNotEmpty()) {
            TableUtils.clearTable(localConfigDao.connectionSource, LocalConfig::class.java)
            try {
                localConfigDao.create(tmp)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            localConfigDao.create(tmp)
        }
    }

    companion object {

        var privateKey: String? = null
    }

    private var lastKeystoreCheckTime = 0L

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
            return password == getUserPassword()
        }
    }


    private fun checkAllPwd(password: String, configs: List<LocalConfig>): Boolean {
        val config = configs.first()
        val SHAPassword = if (config.updateTime.isNullOrEmpty()) {
            OTP.getSHA256(password)
        } else {
            OTP.getSHA256(password + config.updateTime)
        }!!
        if (checkPwd(config, SHAPassword, password)) return true

        // fall back to the MD5-derived key
        val md5Password = if (config.updateTime.isNullOrEmpty()) {
            password.md5()
        } else {
            (password + config.updateTime).md5()
        }
        val md5Result = checkPwd(config, md5Password, password)
        return md5Result
    }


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
            if (localConfig.deviceSource == 2) {
                localConfig.teeShard =
                    passwd.let { AES.ecbDecrypt(localConfig.teeShard!!, it) }
            }
            localConfig.keyStore =
                passwd.let { AES.ecbDecrypt(localConfig.keyStore!!, it) }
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
            setUserPassword(password)
            localConfig.let {
                this.localConfig = it
                privateKey = it.privateKey!!
            }
            saveConfig()
        }
        return result
    }

    private var publicKey = ""
    fun generatePrivateKey() {
        if (publicKey.isNotEmpty() && getLocalConfig()?.privateKey.isNullOrEmpty().not()) {
            return
        } else {
            val keyMap = RSAEncrypt.genKeyPair()!!
            publicKey = keyMap[1]
            getLocalConfig()?.privateKey = keyMap[0]
            privateKey = keyMap[0]
        }
    }

    fun getQRBarcodeURL(userName: String): String {
        return GoogleAuthenticator.getQRBarcodeURL(userName, getGoogleKey())
    }

    fun checkGoogleCode(code: String): Boolean {
        return GoogleAuthenticator.authcode(
            code,
            getGoogleKey(),
            serverTime()
        )
    }

    fun getPubKey(): String {
        // derive the public key from the stored private key when it is not known yet
        if (publicKey.isEmpty() && privateKey.isNullOrEmpty().not()) {
            publicKey = Base64.encode(RSAEncrypt.getPubKey(RSAEncrypt.strToPrivateKey(privateKey!!))?.encoded)
        }
        return publicKey
    }

    fun isLegacyWallet(): Boolean {
        return getLocalConfig()?.keyStore.isNullOrEmpty().not() &&
                (getLocalConfig()?.deviceSource == null || getLocalConfig()?.deviceSource == 0)
    }

    fun isImportedWallet(): Boolean {
        return !isLegacyWallet() && !isShardWallet()
    }

    fun isShardWallet(): Boolean {
        return getLocalConfig()!!.deviceSource == 2
    }


    @Throws(Exception::class)
    fun encryptByPublicKey(privateKey: String): String {
        return RSAEncrypt.encryptByPublicKey(RSAEncrypt.strToPublicKey(getPubKey()), privateKey)
    }

    fun decryptByPrivateKey(data: String): String {
        val key = RSAEncrypt.strToPrivateKey(getLocalConfig()?.privateKey!!)
        val bytes = Base64.decode(data)!!
        val realData = RSAEncrypt.decryptByPrivateKey(key, bytes)!!
        return String(realData)
    }

    data class SignExtraData(
        val merchantId: String = "",
        val deviceUuid: String = "",
    )

    interface UserPasswordEncrypter {
        fun save(pwd: String?)
        fun read(): String?
    }


}
