/*
 * Builds the path Native.load uses to find the native library, choosing an OS folder and file
 * extension from JNA's Platform checks. main only runs this resolution, which also prints the
 * path.
 */
package wallet.proxy

import com.sun.jna.Platform
import java.io.File

fun main() {
    setJnaLibPath()
}

// Resolves the native library path for the current platform
internal fun setJnaLibPath(): String {

    // Resolved against the parent of the working directory, so the result depends on where the
    // process starts.
    val path = File(File("../").absolutePath, "wallet-sdk/libs").absolutePath
    val name: String?
    val end: String?
    if (Platform.isLinux()) {
        name = "linux"
        end = "so"
    } else if (Platform.isWindows()) {
        name = "windows"
        end = "dll"
    } else if (Platform.isMac()) {
        name = "darwin"
        end = "dylib"
    } else if (Platform.isAndroid()) {
        // Android gets a bare library name, not a file path.
        return "wallet-sdk"
    } else {
        name = ""
        end = ""
    }
    println("$path/$name/${Platform.ARCH}/libwallet-sdk.${end}")
    return "$path/$name/${Platform.ARCH}/libwallet-sdk.${end}"
}
