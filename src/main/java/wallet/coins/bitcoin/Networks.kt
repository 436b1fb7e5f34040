package wallet.coins.bitcoin

import org.bitcoinj.core.Block
import org.bitcoinj.params.AbstractBitcoinNetParams

/**
 * bitcoinj network parameters of the Bitcoin-derived chains that the helpers here sign for. They
 * carry what addresses, WIF keys, extended keys and transactions need; there is no genesis block,
 * as nothing here talks to the chain's peers.
 */
class Networks {
    abstract class AltcoinParams(
        id: String, addressHeader: Int, p2shHeader: Int, wifHeader: Int, segwitHrp: String?,
        packetMagic: Long, port: Int, bip32Pub: Int, bip32Priv: Int
    ) : AbstractBitcoinNetParams() {
        init {
            this.id = id
            this.addressHeader = addressHeader
            this.p2shHeader = p2shHeader
            this.dumpedPrivateKeyHeader = wifHeader
            this.segwitAddressHrp = segwitHrp
            this.packetMagic = packetMagic
            this.port = port
            this.bip32HeaderP2PKHpub = bip32Pub
            this.bip32HeaderP2PKHpriv = bip32Priv
        }

        override fun getPaymentProtocolId(): String = id

        override fun getGenesisBlock(): Block? = genesisBlock
    }

    class DogecoinMainNetParams : AltcoinParams("org.dogecoin.production", 30, 22, 158, null, 0xc0c0c0c0L, 22556, 0x02facafd, 0x02fac398)

    class DogecoinTestNet3Params : AltcoinParams("org.dogecoin.test", 113, 196, 241, null, 0xfcc1b7dcL, 44556, 0x043587cf, 0x04358394)

    class LitecoinMainNetParams : AltcoinParams("org.litecoin.production", 48, 50, 176, "ltc", 0xfbc0b6dbL, 9333, 0x0488b21e, 0x0488ade4)

    class LitecoinTestNet3Params : AltcoinParams("org.litecoin.test", 111, 58, 239, "tltc", 0xfdd2c8f1L, 19335, 0x043587cf, 0x04358394)

    class DashcoinMainNetParams : AltcoinParams("org.darkcoin.production", 76, 16, 204, null, 0xbf0c6bbdL, 9999, 0x0488b21e, 0x0488ade4)

    class DashcoinTestNet3Params : AltcoinParams("org.darkcoin.test", 140, 19, 239, null, 0xcee2caffL, 19999, 0x043587cf, 0x04358394)
}
