// Stand-in for tronj (org.tron.tronj.abi.datatypes.generated, served by no registry): hands on to its
// served successor trident (io.github.tronprotocol:trident, org.tron.trident.abi.datatypes.generated).
package org.tron.tronj.abi.datatypes.generated

typealias Uint256 = org.tron.trident.abi.datatypes.generated.Uint256
