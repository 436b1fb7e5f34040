/*
 * Keeps the wallet's fee addresses in step across local storage, the address server reached
 * through ApiService.rpc and the shard (TEE) service reached through shardWalletService.
 * syncWalletAddress drives the work. It reads the local and server lists and pulls layer-0
 * addresses from the shard service through requestFeeAddress when either side lacks some. It then
 * saves them through the DAO, uploads whatever the server does not yet hold and finally asks for
 * an EOS account. requestFeeAddress checks an ETH signature over the returned addresses and
 * re-signs each one with the device's RSA key. requestGenWalletAddress separately asks the shard
 * service to generate addresses for a currency and then approves the returned bundle.
 */
package com.dortara.common.services.shardwallet

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Address
import com.dortara.common.db.AddressDao
import com.dortara.common.exception.ServerAddressException
import com.dortara.common.exception.ServerHasMoreAddressException
import com.dortara.common.linfo
import com.dortara.common.net.ApiService
import com.dortara.common.net.BaseResult
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsAddress
import com.dortara.common.net.ParamsAddressApproval
import com.dortara.common.net.ParamsCurrencyDTO
import com.dortara.common.net.ParamsCurrencyDTOTypeAdapter
import com.dortara.common.net.ParamsGenAddress
import com.dortara.common.net.ParamsGetShardAddressByIndex
import com.dortara.common.net.ParamsGetSupportCurrency
import com.dortara.common.net.ResultQueryAddress
import com.dortara.common.net.ShardApi
import com.dortara.common.net.SupportCurrency
import com.dortara.common.services.BaseService
import com.dortara.common.utils.bip44.GoCoinHelper
import com.dortara.common.utils.cypto.RSASignature
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import java.util.Locale
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.transform

class ShardWalletAddressService(
    walletApplication: AbsWalletApplication,
    val shardWalletService: ShardWalletService
) : BaseService(walletApplication) {

    val TAG = this.javaClass.name
    /**
     * Both ids are read once, at construction; the !! makes construction throw if the local
     * config, its device UUID or its wallet id is null.
     */
    private val deviceId = walletApplication.localConfigService.localConfig!!.deviceUuid!!
    private val walletId = walletApplication.localConfigService.localConfig!!.walletId!!

    private suspend fun requestFeeAddress(): MutableList<Address> {
        val result = try {
            shardWalletService.validateTokenAndAction(
                Params(
                    ParamsGetShardAddressByIndex(
                        deviceUuid = deviceId,
                        walletId = walletId,
                        targetLayer = 0,
                    )
                ), ShardApi::getAddressByIndex
            )
        } catch (e: Exception) {
            // Any exception from the call is logged and turned into an empty list, which
            // syncWalletAddress treats as having no shard addresses.
            linfo(TAG, "获取矿工费地址出现异常,${e.message}")
            return mutableListOf()
        }
        // An unsuccessful result or empty data also yields an empty list, before any signature
        // check.
        if (!result.success || result.data.isEmpty()) return mutableListOf()
        //检查 SIGN
        val ethAddress = result.data.first { it.currency == "ETH" }.address
        // The checked message is every address, sorted and concatenated with no separator:
        // joinToString inserts ", " and replace removes it, so ["0xb", "0xa"] becomes "0xa0xb".
        val pubAddr = result.data.map { it.address }.sorted()
            .joinToString { it }.replace(", ", "").trim()

        // Only the first entry's sign is checked, against that message and the ETH address.
        val wallet = GoCoinHelper.checkEthSign(
            pubAddr,
            result.data[0].sign,
            ethAddress
        )
        // The signed message itself is logged only in debug builds.
        linfo(
            TAG,
            if (walletApplication.isDebug) "sign = ${result.data[0].sign},checkResult=$wallet,message=$pubAddr"
            else "sign = ${result.data[0].sign},checkResult=$wallet"
        )
        // A failed check throws instead of returning empty, so the exception also leaves
        // syncWalletAddress, outside its declared exception types.
        if (!wallet) throw Exception("Sign not valid")

        // An entry is kept only if its uppercased currency is a configured currency; its layer
        // becomes addressIndex and type is set to 1.
        val configAddress = GoCoinHelper.coinConfigurations.map { it.currency }
        val list = result.data.filter {
            it.currency.uppercase() in configAddress
        }.map {
            val address = Address()
            address.address = it.address
            address.addressIndex = it.layer
            address.currency = it.currency
            address.type = 1
            // Each kept address is signed with the device's RSA private key using SHA-256, and the
            // signature is stored on the Address.
            val sign = RSASignature.signBySHA256WithRSA(
                address.address,
                walletApplication.localConfigService.localConfig!!.privateKey,
                "utf-8"
            )
            address.sign = sign
            return@map address
        }
        return list.toMutableList()
    }

    suspend fun requestAddressByCurrency(
        currency: String,
        startIndex: Long,
        requestSize: Int
    ): BaseResult<List<ResultQueryAddress>>? {
        // Returns null when the call throws, but passes an unsuccessful BaseResult back unchanged,
        // so callers must check both.
        return try {
            shardWalletService.validateTokenAndAction(
                Params(
                    ParamsGetShardAddressByIndex(
                        deviceUuid = deviceId,
                        walletId = walletId,
                        targetLayer = startIndex,
                        amount = requestSize,
                        currency = currency
                    )
                ), ShardApi::getAddressByCurrencyAndIndex
            )
        } catch (e: Exception) {
            linfo(
                TAG,
                "获取$currency startIndex=$startIndex,requestSize=$requestSize 地址出现异常,${e.message}"
            )
            return null
        }
    }

    /**
     * Returns nothing and rethrows nothing, so success or failure shows only in the log. The range
     * becomes a list of indices, for example 3..5 gives [3, 4, 5].
     */
    suspend fun requestGenWalletAddress(currency: String, index: LongRange) {
        val addrList = index.toList()
        val teeShard = walletApplication.localConfigService.localConfig!!.teeShard!!
        val keyBase64 =
            walletApplication.localConfigService.localConfig!!.teePublicKey!!
        // A one-element flow only chains the two server calls; the emitted true is never read.
        flow {
            emit(true)
        }
            .transform {
                val dto =
                    ParamsCurrencyDTO(
                        currency,
                        addrList,
                        GoCoinHelper.getPathWithPlaceHolder(currency, 0)
                    )
                // Field names are written unchanged, ParamsCurrencyDTO goes through its own
                // adapter, and HTML escaping is off, so characters such as '=' or '<' are not
                // written as unicode escapes.
                val gson = GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                    .registerTypeAdapter(
                        ParamsCurrencyDTO::class.java,
                        ParamsCurrencyDTOTypeAdapter()
                    )
                    .disableHtmlEscaping()
                    .create()
                val plainList = mutableListOf(dto)
                val plain = gson.toJson(plainList)
                // The JSON is encrypted for the TEE shard with the public key reduced to its bare
                // base64 body by removing the PEM header, footer and newlines.
                val encryptedText = shardWalletService.encryptOAEPHashShard(
                    plain, teeShard,
                    keyBase64.replace("-----BEGIN PUBLIC KEY-----", "")
                        .replace("-----END PUBLIC KEY-----", "")
                        .replace("\n", "")
                )
                // The plain DTO list is sent alongside its encrypted form. The bundle id goes
                // downstream only when the call succeeds; otherwise nothing is emitted and no
                // approval follows.
                shardWalletService.validateTokenAndAction(
                    Params(
                        ParamsGenAddress(
                            deviceUuid = deviceId,
                            walletId = walletId,
                            shard = encryptedText,
                            currencyDTOList = plainList
                        )
                    ), ShardApi::genAddress
                ).takeIf {
                    it.success
                }?.let { result ->
                    emit(result.data.bundleId)
                }
            }.catch {
                // This catch handles generation failures: it logs them and completes the flow, so
                // approval never runs after an error.
                linfo(TAG, "申请${currency} 地址出现异常,${it.message}")
            }.transform { id ->
                //Hosting Address Approval
                shardWalletService.validateTokenAndAction(
                    Params(
                        ParamsAddressApproval(
                            deviceUuid = deviceId,
                            walletId = walletId,
                            bundleId = id
                        )
                    ), ShardApi::hostingAddressApproval
                )
                    .takeIf {
                        // An unsuccessful approval emits nothing.
                        it.success
                    }?.let {
                        emit(id)
                    }
            }.catch {
                // Approval errors are logged and swallowed; collect only drains the flow so that
                // it runs.
                linfo(TAG, "审批${currency} 地址出现异常,${it.message}")
            }.collect {

            }
    }

    /**
     * Returns true once local and server addresses agree or the leftover local addresses are
     * uploaded, and false only when that upload fails. Throws ServerAddressException when the
     * server list can't be read or the shard service returns no layer-0 addresses. Throws
     * ServerHasMoreAddressException when the server holds addresses that neither local storage nor
     * the shard service can supply.
     */
    @Throws(ServerAddressException::class, ServerHasMoreAddressException::class)
    suspend fun syncWalletAddress(
        feeAddressDao: AddressDao
    ): Boolean {
        // A working copy of the stored fee addresses; it grows as addresses are fetched and is
        // what gets saved and uploaded later.
        val feeAddressList = feeAddressDao.feeAddressList
            .toMutableList()

        val deviceUuid = walletApplication.deviceId!!
        val localConfigService = walletApplication.localConfigService

        // The server's addresses for this device, later matched against local ones by address and
        // case-insensitive currency.
        val wallet = ApiService.rpc.getServerWalletAddresses(
            Params(
                ParamsGetSupportCurrency(deviceUuid)
            )
        )
        if (!wallet.success) {
            throw ServerAddressException()
        }
        //首次创建
        if (feeAddressList.isEmpty() && wallet.data.isEmpty()) {
            // When both sides are empty, the layer-0 shard addresses become the first local set,
            // and getting none is fatal.
            requestFeeAddress().takeIf {
                it.isNotEmpty()
            }?.let {
                feeAddressDao.saveAddresses(it)
                feeAddressList.addAll(it)
            } ?: let {
                linfo(TAG, "Shard address of layer 0 is empty")
                throw ServerAddressException()
            }
        }
        //服务端有而本地没有的地址
        val serverAddrList = wallet.data.toMutableList()
        // What remains are server addresses with no local match. For example, server [ETH a, BTC
        // b] with local [ETH a] leaves [BTC b].
        serverAddrList.removeAll {
            feeAddressList.any { feeAddress ->
                feeAddress.address == it.address && feeAddress.currency.equals(
                    it.currency,
                    true
                )
            }
        }
        if (serverAddrList.isNotEmpty()) {
            requestFeeAddress().takeIf {
                it.isNotEmpty()
            }?.let { teeServerAddrList ->
                teeServerAddrList.removeAll {
                    // Only shard addresses not already held locally are kept; unlike the server
                    // comparison, the index must match too.
                    feeAddressList.any { localAddr ->
                        localAddr.currency.equals(
                            it.currency,
                            true
                        ) && localAddr.address == it.address && localAddr.addressIndex == it.addressIndex
                    }
                }
                //TEE服务器没有本地缺少的地址
                if (teeServerAddrList.isEmpty()) {
                    throw ServerHasMoreAddressException()
                }
                //本地校验通过后 存储至本地 继续上传服务端
                feeAddressList.addAll(teeServerAddrList)
                // New addresses go into both the working list and the DAO's own list, and then the
                // whole working list is saved.
                feeAddressDao.feeAddressList.addAll(teeServerAddrList)

                feeAddressDao.saveAddresses(feeAddressList)
                //剔除TEE服务器已补齐的服务端地址
                serverAddrList.removeAll {
                    teeServerAddrList.any { localAddr ->
                        localAddr.address == it.address && localAddr.currency.equals(
                            it.currency,
                            true
                        )
                    }
                }
                //TEE服务器跟本地都有了，但是还是没有跟服务器对齐
                if (serverAddrList.isNotEmpty())
                    throw ServerHasMoreAddressException()
            } ?: let {
                linfo(TAG, "Shard address of layer 0 is empty")
                throw ServerAddressException()
            }
        }

        //补充本地缺少的币种的矿工费地址
        val currFeeName = feeAddressList.map { it.currency.uppercase() }
        // These are configured currencies that have no local fee address. For example, configs
        // [ETH, BTC, TRX] with local [ETH] gives [BTC, TRX]. Local currencies are uppercased first.
        val feeList = GoCoinHelper.coinConfigurations
            .map { it.currency }.toMutableList() - currFeeName.toSet()
        //拉取本地缺少的矿工费地址
        val missingFees = feeList
        // Missing currencies get their layer-0 addresses from another shard request. Currencies
        // the shard service doesn't return stay missing, and an empty result is still passed to
        // saveAddresses.
        if (missingFees.isNotEmpty()) {
            requestFeeAddress().filter {
                missingFees.contains(it.currency.uppercase())
            }.let { fees ->
                feeAddressDao.saveAddresses(fees)
                feeAddressList.addAll(fees)
                feeAddressDao.feeAddressList.addAll(fees)
            }
        }


        //本地剔除已经存在服务端的地址
        val feeAddrList = feeAddressList.toMutableList()
        // Currency is compared ignoring case, like the checks above.
        feeAddrList.removeAll {
            wallet.data.any { serverAddr ->
                serverAddr.address == it.address && serverAddr.currency.equals(it.currency, true)
            }
        }

        // Each remaining address is signed with the private key and sent with its uppercased
        // currency and its index.
        feeAddrList.map {
            // Uppercasing uses the root locale, whatever the device language.
            val currency = it.currency.uppercase(Locale.ROOT)
            val sign = RSASignature.signBySHA256WithRSA(
                it.address,
                localConfigService.localConfig!!.privateKey!!,
                "utf8"
            )
            SupportCurrency(
                address = it.address,
                currency = currency,
                addrIndex = it.addressIndex,
                addrSign = sign
            )
        }.takeIf {
            it.isNotEmpty()
        }?.let {
            val address = ParamsAddress(
                addressList = it,
                deviceUuid = localConfigService.deviceId!!,
                deviceDetail = ""
            )
            //上传本地剩余地址至服务端
            val submitResult = ApiService.rpc.submitLocalAddress(
                Params(address)
            )
            // A failed upload returns false and skips the EOS account request. With nothing to
            // upload, the upload is skipped and the sync still counts as done.
            if (!submitResult.success) return false
        }
        // Reached only after a successful upload or when there was nothing to upload.
        walletApplication.addressService.requestEosAccount()
        return true
    }
}
