/*
 * Marker interface with no members that TrxTxParams implements, so parameter types can share one
 * type.
 */
package wallet.proxy.libobj

interface TxParams
