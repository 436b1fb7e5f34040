package com.dortara.common.net.tcping

import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket

/**
 * Probes a TCP port by opening (and closing at once) count connections one after another on a
 * background thread. Each attempt is written as a line to output; the summary goes to the
 * callback when all attempts are done.
 */
class TcpPing private constructor(
    private val host: String,
    private val port: Int,
    private val count: Int,
    private val output: Output,
    private val callback: Callback
) : Runnable {

    interface Callback {
        fun complete(r: Result)
    }

    /**
     * code is 0 when at least one connect succeeded, ERROR_UNKNOWN_HOST when the host does not
     * resolve and ERROR_UNREACHABLE when every attempt failed. Times are in milliseconds.
     */
    data class Result(
        val code: Int,
        val ip: String?,
        val maxTime: Int,
        val minTime: Int,
        val avgTime: Int,
        val count: Int,
        val dropped: Int
    )

    override fun run() {
        val address = try {
            InetAddress.getByName(host)
        } catch (e: Exception) {
            output.write("unknown host $host: ${e.message}")
            callback.complete(Result(ERROR_UNKNOWN_HOST, null, 0, 0, 0, count, count))
            return
        }
        val ip = address.hostAddress
        output.write("connect to $ip:$port")
        val times = ArrayList<Int>()
        for (i in 1..count) {
            val start = System.currentTimeMillis()
            try {
                Socket().use { it.connect(InetSocketAddress(address, port), TIMEOUT) }
                val time = (System.currentTimeMillis() - start).toInt()
                times.add(time)
                output.write("$ip:$port seq=$i time=$time ms")
            } catch (e: Exception) {
                output.write("$ip:$port seq=$i failed: ${e.message}")
            }
            if (i < count) {
                try {
                    Thread.sleep(INTERVAL)
                } catch (e: InterruptedException) {
                    break
                }
            }
        }
        val result = if (times.isEmpty()) {
            Result(ERROR_UNREACHABLE, ip, 0, 0, 0, count, count)
        } else {
            Result(0, ip, times.max(), times.min(), times.sum() / times.size, count, count - times.size)
        }
        callback.complete(result)
    }

    companion object {
        const val ERROR_UNKNOWN_HOST = -1
        const val ERROR_UNREACHABLE = -2
        private const val TIMEOUT = 5000
        private const val INTERVAL = 200L

        fun start(host: String, port: Int, count: Int, output: Output, callback: Callback) {
            Thread(TcpPing(host, port, count, output, callback), "tcping-$host").start()
        }
    }
}
