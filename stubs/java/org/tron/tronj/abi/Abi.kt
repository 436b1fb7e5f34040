// Stand-in for tronj (org.tron.tronj.abi, served by no registry): hands on to its served successor
// trident (io.github.tronprotocol:trident, org.tron.trident.abi).
package org.tron.tronj.abi

typealias FunctionEncoder = org.tron.trident.abi.FunctionEncoder

typealias TypeReference<T> = org.tron.trident.abi.TypeReference<T>
