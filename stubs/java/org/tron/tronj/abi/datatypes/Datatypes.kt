// Stand-in for tronj (org.tron.tronj.abi.datatypes, served by no registry): hands on to its served
// successor trident (io.github.tronprotocol:trident, org.tron.trident.abi.datatypes).
package org.tron.tronj.abi.datatypes

typealias Address = org.tron.trident.abi.datatypes.Address

typealias Bool = org.tron.trident.abi.datatypes.Bool

typealias Function = org.tron.trident.abi.datatypes.Function

typealias Type<T> = org.tron.trident.abi.datatypes.Type<T>
