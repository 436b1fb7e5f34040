// Stand-in for tronj (org.tron.tronj.utils, served by no registry): hands on to its served successor
// trident (io.github.tronprotocol:trident, org.tron.trident.utils).
package org.tron.tronj.utils

typealias Base58Check = org.tron.trident.utils.Base58Check
