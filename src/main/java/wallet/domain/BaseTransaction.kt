/*
 * Wraps one transaction object of any type in a mutable property.
 */
package wallet.domain

class BaseTransaction<T>(var transactionObject: T)
