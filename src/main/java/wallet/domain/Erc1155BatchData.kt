/*
 * Pairs one ERC-1155 token id with its amount for batch calls.
 */
package wallet.domain

import java.math.BigInteger

class Erc1155BatchData(
    var tokenId: BigInteger,
    var amount: BigInteger,
)
