// Stand-in for tronj (org.tron.tronj.crypto.tuweniTypes, served by no registry): hands on to its
// served successor trident (io.github.tronprotocol:trident, org.tron.trident.crypto.tuwenitypes).
package org.tron.tronj.crypto.tuweniTypes

typealias Bytes32 = org.tron.trident.crypto.tuwenitypes.Bytes32
