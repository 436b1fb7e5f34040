package com.dortara.common.services.newtx

import java.io.DataInputStream
import java.io.IOException
import okio.ByteString.Companion.decodeHex

@Throws(IOException::class)
fun main() {
    val xhex =
        "BD00000000000000F0EF529ACAD65A1F89AB02347A65C46CA8B46978702BE3DE1CBDD830DF5C670FE462B6D605B89D8313735CC15C6FB27EDB0E2CD9325C274793FFD6B32589EF030DB671C1FD627E213EA4FF887727A4B222BB8E40C1E0EFD627EB81BBF448C112000000000198544180841E0000000000303D6B0720000000B172CA70B309B214000000000000000000000000000000000D0001000000000012F85E7D4760365080969800000000000074657374206D657373616765"
    val xbs = xhex.decodeHex()
    val inputStream = DataInputStream(xbs.toByteArray().inputStream())
    println(xhex.decodeHex().size)
    // the size field is little-endian
    val size = Integer.reverseBytes(inputStream.readInt())
    println(size)
}
