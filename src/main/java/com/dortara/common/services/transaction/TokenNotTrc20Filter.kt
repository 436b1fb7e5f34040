/*
 * A predicate that is true unless the currency is exactly "TRC20", so a null currency passes.
 */
package com.dortara.common.services.transaction

import com.dortara.common.db.Transaction

object TokenNotTrc20Filter: (Transaction) -> Boolean {
    override fun invoke(it: Transaction): Boolean {
        return it.currency != "TRC20"
    }
}
