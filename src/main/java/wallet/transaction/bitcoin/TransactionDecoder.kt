/*
 * Declares an empty class with no members or behavior.
 */
package wallet.transaction.bitcoin

class TransactionDecoder
