/*
 * Extends Unspend with BRC-20 inscription columns in table t_unspent_inscription: ticker, an
 * amount kept as a string, and the raw data text.
 */
package com.dortara.common.db

import com.dortara.common.gson
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import wallet.proxy.libobj.Brc20InscriptionData
import java.math.BigDecimal

@DatabaseTable(tableName = "t_unspent_inscription")
class UnspentInscription : Unspend(){
    companion object{
        const val OP_DEPLOY = "deploy"
        const val OP_MINT = "mint"
        const val OP_TRANSFER = "transfer"
    }

    @DatabaseField(columnName = "ticker")
    var ticker = ""

    // String to BigDecimal
    @DatabaseField(columnName = "amount")
    var amount = ""

    // data:,{"p":"brc-20","op":"mint","tick":"ordi","amt":"1000"} in json format
    @DatabaseField(columnName = "data")
    var data = ""

    /**
     * Parses the string passed in, not the data field, which this parameter shadows.
     */
    fun deserializeInscriptionData(data:String) : Brc20InscriptionData {
        return gson.fromJson(data, Brc20InscriptionData::class.java)
    }
    /**
     * Throws NumberFormatException while amount is still its empty default.
     */
    fun getAmountDecimal() = BigDecimal(amount)
}
