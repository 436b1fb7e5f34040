package com.dortara.common.domain

import com.dortara.common.controllers.BuildOrderStrategy
import com.dortara.common.services.newtx.BaseBuildTransaction
import java.util.Locale

open class GoCoinConfiguration(currency: String,
                          val buildOrderStrategy: BuildOrderStrategy = BuildOrderStrategy.TOKEN_FIRST,
                          val pathAccount: String = "0H",
                          val pathChange: String = "0",
                          val feeAccount: String = "0H",
                          val feeChange: String = "0",
                          val isStronglyLinked: Boolean  = false) {
    /**
     * Stays null until a caller assigns a builder.
     */
    var transactionBuilder: BaseBuildTransaction? = null

    var currency = currency

    // chain name keeps the currency as passed in, before upper-casing
    var chainName = currency
        set(value) {
            field = value
        }

    init {
        // Upper-casing uses the root locale. chainName already holds the argument as passed, so
        // it keeps its original case.
        this.currency = currency.uppercase(Locale.ROOT)
    }
}
