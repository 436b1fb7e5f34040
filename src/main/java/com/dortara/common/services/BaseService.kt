/*
 * Abstract base that hands each service the wallet application it was built with.
 */
package com.dortara.common.services

import com.dortara.common.AbsWalletApplication

abstract class BaseService(val walletApplication: AbsWalletApplication) {
}
