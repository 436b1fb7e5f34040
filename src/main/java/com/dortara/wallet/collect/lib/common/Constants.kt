/*
 * Maps lower-case coin tickers and token identifiers to icon resource ids, filled once when the
 * object is first accessed. Keys mix plain tickers, lower-case 0x-prefixed hex strings, other
 * lower-cased address strings and bare numeric strings. Several keys share one icon. Lookups are
 * exact HashMap gets, so callers must pass identifiers in the same lower case, and a miss yields
 * null.
 */
package com.dortara.wallet.collect.lib.common

import com.dortara.android_base.R

import java.util.HashMap

object Constants {

    /**
     * A var holding a mutable HashMap, so other code can add entries or swap the map; get returns
     * null for unknown keys, so callers need their own fallback icon.
     */
    var COIN_RES: HashMap<String, Int> = HashMap()

    /**
     * Runs once on first access to Constants, so the map is complete before any read made through
     * the object.
     */
    init {

        COIN_RES["bch"] = R.mipmap.coin_bch
        COIN_RES["btc"] = R.mipmap.coin_btc
        COIN_RES["eth"] = R.mipmap.coin_eth
        COIN_RES["ltc"] = R.mipmap.coin_ltc
        COIN_RES["trx"] = R.mipmap.coin_trx
        COIN_RES["doge"] = R.mipmap.coin_doge
        COIN_RES["eos"] = R.mipmap.coin_eos
        COIN_RES["ht"] = R.mipmap.coin_heco
        COIN_RES["okt"] = R.mipmap.coin_okt
        COIN_RES["ada"] = R.mipmap.coin_ada
        COIN_RES["sol"] = R.mipmap.coin_sol
        COIN_RES["xrp"] = R.mipmap.coin_xrp

        // Keys from here on are mostly identifiers rather than tickers; matching is
        // case-sensitive, so a mixed-case form of one of these strings would miss.
        COIN_RES["0xa0b86991c6218b36c1d19d4a2e9eb0ce3606eb48"] = R.mipmap.coin_usdc
        COIN_RES["0xe7b0d9104aec8ea4ec6a02dfc5ae5180f9f78f95"] = R.mipmap.coin_usdt
        // Bare numeric keys live in the same map as text keys; this one and several other
        // identifiers all resolve to coin_usdt.
        COIN_RES["2"] = R.mipmap.coin_usdt
        COIN_RES["txlaq63xg1nazckpwkhvzw7csemlmeqcdj"] = R.mipmap.coin_usdt
        COIN_RES["tr7nhqjekqxgtci8q8zy4pl8otszgjlj6t"] = R.mipmap.coin_usdt
        COIN_RES["31"] = R.mipmap.coin_usdt
        COIN_RES["0xdac17f958d2ee523a2206206994597c13d831ec7"] = R.mipmap.coin_usdt
        COIN_RES["0x378da755324ee4f1a5735a4f13499a410d82d122"] = R.mipmap.coin_usdt
        COIN_RES["0xb8c77482e45f1f44de1745f52c74426c631bdd52"] = R.mipmap.coin_bnb
        // The ticker and the hex key above share coin_bnb; distinct keys can point at one icon,
        // while a repeated key would simply overwrite.
        COIN_RES["bnb"] = R.mipmap.coin_bnb
        COIN_RES["0x514910771af9ca656af840dff83e8264ecf986ca"] = R.mipmap.coin_link
        COIN_RES["0x1f9840a85d5af5bf1d1762f925bdaddc4201f984"] = R.mipmap.coin_uni
        COIN_RES["0x4e15361fd6b4bb609fa63c81a2be19d873717870"] = R.mipmap.coin_ftm
        COIN_RES["0x2260fac5e5542a773aa44fbcfedf7c193bc2c599"] = R.mipmap.coin_wbtc
        COIN_RES["xdai"] = R.mipmap.coin_xdai
        COIN_RES["0xad29abb318791d579433d831ed122afeaf29dcfe"] = R.mipmap.coin_ftm
        COIN_RES["0xbf5140a22578168fd562dccf235e5d43a02ce9b1"] = R.mipmap.coin_uni
        COIN_RES["0xf8a0bf9cf54bb92f17374d9e9a321e6a111a51bd"] = R.mipmap.coin_link
        COIN_RES["etc"] = R.mipmap.coin_etc
        COIN_RES["dash"] = R.mipmap.coin_dash
        COIN_RES["txpw8xewyetud4qudskouqeqpowrh4jy65"] = R.mipmap.coin_wbtc
        COIN_RES["tdyvndwuvx5xtbwhpyji7j3yq8pq8yh62h"] = R.mipmap.coin_heco
        COIN_RES["0x6f259637dcd74c767781e37bc6133cd6a68aa161"] = R.mipmap.coin_heco

        // Icons from here come from R.drawable instead of R.mipmap; both are plain int ids, so
        // consumers cannot tell them apart.
        COIN_RES["algo"] = R.drawable.coin_algo
        COIN_RES["arb1"] = R.drawable.coin_arb1
        COIN_RES["avaxc"] = R.drawable.coin_avaxc
        COIN_RES["dot"] = R.drawable.coin_dot
        COIN_RES["ethw"] = R.drawable.coin_ethw
        // The ticker ftm gets this drawable, while the two hex keys above map to the mipmap
        // coin_ftm.
        COIN_RES["ftm"] = R.drawable.coin_ftm
        COIN_RES["matic"] = R.drawable.coin_matic
        COIN_RES["near"] = R.drawable.coin_near
        COIN_RES["zec"] = R.drawable.coin_zec
        COIN_RES["fil"] = R.drawable.coin_fil
        COIN_RES["xlm"] = R.drawable.coin_xlm
        COIN_RES["opt"] = R.drawable.coin_opt
        COIN_RES["atom"] = R.drawable.coin_atom
        COIN_RES["bsv"] = R.drawable.coin_bsv
        COIN_RES["xym"] = R.drawable.coin_xym

        // These keys use *_logo drawables, with trailing comments naming the project where the key
        // is abbreviated.
        COIN_RES["bone"] = R.drawable.bone_logo
        COIN_RES["base"] = R.drawable.base_logo
        COIN_RES["lunc"] = R.drawable.lunc_logo
        COIN_RES["merl"] = R.drawable.merl_logo
        COIN_RES["ton"] = R.drawable.ton_logo
        COIN_RES["amb"] = R.drawable.amb_logo
        COIN_RES["bor"] = R.drawable.metabor_logo // METABOR
        COIN_RES["match"] = R.drawable.match_logo
        COIN_RES["wyz"] = R.drawable.wyzth_logo
        COIN_RES["sonic"] = R.drawable.sonic_logo
        COIN_RES["ab"] = R.drawable.ab_logo
        COIN_RES["ely"] = R.drawable.elysium_logo // Elysium
    }

}
