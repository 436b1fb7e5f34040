/*
 * Builds a new AddressDao on the application's hot data connection source, and each call returns a
 * separate instance.
 */
package com.dortara.common.services

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.AddressDao

internal class HotAddressDaoFactory(private val walletApplication: AbsWalletApplication) :
    Function0<AddressDao> {
    override fun invoke(): AddressDao {
        return AddressDao(walletApplication, walletApplication.hotDataConnectionSource)
    }
}
