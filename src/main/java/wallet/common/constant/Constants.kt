/*
 * Groups the wallet's fixed values as companion constants inside nested interfaces. These cover
 * decimal places per currency, address prefix bytes, chain and currency names, collection status
 * codes, fee factors, EVM chain IDs per network, gas limits and OMNI parameters. Nothing here
 * holds state; callers read the values directly, for example Constants.Decimals.ETH.
 */
package wallet.common.constant

import java.math.BigDecimal
import java.math.BigInteger

class Constants {

    interface Decimals {
        companion object {
            /**
             * Decimal places per currency: 1 ETH is 10^18 base units and 1 BTC is 10^8.
             */
            const val BTC = 8
            const val DOGE=8
            const val ETH = 18
            const val BCH = 8
            const val LTC = 8
            /**
             * ERC20, TRC20 and BEP20 use one fixed value of 6 rather than each token's own
             * decimals.
             */
            const val ERC20 = 6
            const val TRX = 6
            const val TRC20 = 6
            const val EOS=4
            const val OMNI=8
            const val ETC = 18
            const val BNB = 18
            const val BEP20 = 6
        }
    }

    interface CommonConstant {
        companion object {
            const val ADD_PRE_FIX_BYTE_MAINNET: Byte = 0x41 // 41 mainnet address prefix
            const val ADD_PRE_FIX_BYTE_TESTNET: Byte = 0xa0.toByte() // a0 testnet address prefix
            /**
             * Leaves room for one of the prefix bytes above plus 20 more bytes.
             */
            const val ADDRESS_SIZE = 21
        }
    }


    interface ChainType {
        companion object {
            const val DOGECOIN = "DOGECOIN"
            const val BITCOIN = "BITCOIN"
            const val BITCOINCASH = "BITCOINCASH"
            const val EOS = "EOS"
            const val BITCOINSV = "BITCOINSV"
            const val LITECOIN = "LITECOIN"
            const val DASH = "DASH"
            const val ETHEREUM = "ETHEREUM"
            const val TRON = "TRON"
        }
    }

    interface CurrencyType {
        companion object {
            const val BTC = "BTC"
            const val ETH = "ETH"
            const val TRX = "TRX"
            const val TRC20 = "TRC20"
            const val OMNI = "OMNI"
            const val ERC20="ERC20"
            const val EOS="EOS"
            /**
             * Holds six of the seven codes above; EOS is not in the list.
             */
            val CURRENCY_LIST = listOf(TRC20, TRX, OMNI, ETH, ERC20, BTC)
        }
    }

    interface CollectStatus {
        companion object {
            /**
             * Status codes are plain ints starting at 1, so a stored value of 0 matches no status.
             */
            const val NOT_COLLECT = 1
            const val PENDING = 2
            const val SUCCESS = 3
            const val FAIL = 4
            const val PUSH = 5
        }
    }

    interface AdaFeeConstant{
        companion object{
            /**
             * These are strings rather than doubles, so a BigDecimal built from them keeps the
             * exact decimal value.
             */
            const val MIN_FEE_A = "0.0008"
            const val MIN_FEE_B = "0.155381"
        }
    }


    /**
     * Chain IDs come in test/main pairs. Callers must pick the entry that matches the network the
     * signed transaction is sent to.
     */
    interface ChainId {
        companion object {
            const val HT_TEST_NET = 256
            const val HT_MAIN_NET = 128
            const val OKT_MAIN_NET = 66
            const val OKT_TEST_NET = 65
        }
    }

    interface XdaiChainId {
        companion object {
            /**
             * Both entries hold 100, so choosing test or main gives the same chain ID here.
             */
            const val TEST_NET = 100
            const val MAIN_NET = 100
        }
    }

    interface FtmChainId {
        companion object {
            const val TEST_NET = 4002
            const val MAIN_NET = 250
        }
    }

    interface MaticChainId {
        companion object {
            const val TEST_NET = 80001
            const val MAIN_NET = 137
        }
    }

    interface BscChainId {
        companion object {
            const val TEST_NET = 97
            const val MAIN_NET = 56
        }
    }

    interface EtcChainId {
        companion object {
            const val TESTNET = 63
            const val MAINNET = 61
        }
    }

    interface EthChainId {
        companion object {
            const val RINKEBY = 4
            const val MAINNET = 1
        }
    }

    interface GasLimit{
        companion object {
            /**
             * Gas limits are BigInteger values. 21000 is the standard gas for a plain ether
             * transfer.
             */
            val ETH = BigInteger("21000")
            val ERC20 = BigInteger("150000")
            val NEAR = BigInteger("500000000000")
            val ARB1_OFFSET = BigInteger("1000")
            val ERC20_OFFSET = BigInteger("20000")
        }
    }

    interface OmniParam{
        companion object{
            /**
             * USDT_UNIT is 10^8, matching OMNI's 8 decimals: 1.5 × USDT_UNIT = 150000000 base
             * units.
             */
            val USDT_UNIT:BigDecimal=BigDecimal("100000000")
            /**
             * This is a hex string without a 0x prefix.
             */
            const val OMNI_PREFIX="6f6d6e69"
        }
    }
}
