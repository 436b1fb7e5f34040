/*
 * A predicate that keeps transactions whose currency maps to a main currency other than TRX.
 */
package com.dortara.common.services.transaction

import com.dortara.common.db.Transaction
import com.dortara.common.utils.bip44.GoCoinHelper

/**
 * 非波场主网的TOKEN
 */
object NotTrxMainCurrencyFilter : (Transaction) -> Boolean {
    override fun invoke(it: Transaction): Boolean {
        // A null currency throws here because of the !! operator.
        return GoCoinHelper.mapMainCurrency(it.currency!!) != "TRX"
    }

}
