/*
 * Exception subclass whose only data is the message passed to its constructor.
 */
package wallet.exception

class WalletSdkException(msg: String) : Exception(msg)
