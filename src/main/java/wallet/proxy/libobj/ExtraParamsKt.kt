/*
 * Declares top-level Int codes grouped by prefix: TRON contract types and freeze resources, XRP
 * flags and transaction kinds, and EOS contract types.
 */
package wallet.proxy.libobj

const val TRON_CONTRACT_TYPE_TRANSFER = 1
/**
 * Its value, 0, matches the default of tronContractType in ExtraParams.
 */
const val TRON_CONTRACT_ACTIVE_ACCOUNT = 0
const val TRON_CONTRACT_TYPE_FREEZE_BALANCE = 11
const val TRON_CONTRACT_TYPE_UNFREEZE_BALANCE = 12
const val TRON_CONTRACT_TYPE_DELEGATE_RESOURCE = 57
const val TRON_CONTRACT_TYPE_UNDELEGATE_RESOURCE = 58
const val TRON_CONTRACT_WITHDRAW_EXPIRE_UNFREEZE = 56

const val TRON_CONTRACT_TYPE_FREEZE_BALANCE_V2 = 54
const val TRON_CONTRACT_TYPE_UNFREEZE_BALANCE_V2 = 55
const val TRON_CONTRACT_TYPE_TOKEN_TRANSFER = 31

const val TRON_FREEZE_FOR_BANDWIDTH = 0
const val TRON_FREEZE_FOR_ENERGY = 1

/**
 * These two masks are distinct single bits, so both together give 0x00030000.
 */
const val XRP_FLAG_REQUIRE_DESTINATION_TAG = 0x00010000
const val XRP_FLAG_OPTION_DESTINATION_TAG = 0x00020000
const val XRP_TX_TRANSACTION = 0
const val XRP_TX_DEL_ACCOUNT = 1
const val XRP_TX_SET_ACCOUNT = 2

const val EOS_CONTRACT_TYPE_COMMON = 0
const val EOS_CONTRACT_TYPE_STAKE = 1
const val EOS_CONTRACT_TYPE_BUY_RAM = 2
const val EOS_CONTRACT_TYPE_REFUND = 3
const val EOS_CONTRACT_TYPE_SELL_RAM = 4
