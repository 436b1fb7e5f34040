/*
 * Stand-in for the dispatch server (the server that hands withdraw orders to this signing device;
 * it can't be had here). This file: the operator's console, one command a line on stdin; "help"
 * lists the commands.
 */
package dispatchserver

import java.io.InputStream

/**
 * Reads operator commands from a stream, one line at a time, until the stream ends or the server
 * stops. Each non-blank line is split on whitespace and passed to execute. Any exception it throws
 * is printed and the loop goes on; this includes the missing-argument errors from arg. When a line
 * has more than one word, execute takes a word starting with @ as the target device and removes
 * it. It then maps the first word, in any case, to a call on the server, its operator or its
 * state, and many of these calls print the message id they return.
 */
class Console(private val server: DispatchServer) {
    private val op get() = server.operator

    private val help = """
        |commands (device = the authenticated device, or add @<uuid> as the last word):
        |  status | devices | replies [n] | verbose on|off | reload (re-reads the state file) | stop
        |  secrets <googleKeyBase32> <password>        the device's Google key and user password, for sync_pubkey
        |  syncpubkey                                  sync_pubkey with the review keys
        |  delpubkey <keyId> [keyId...]                del_pubkey
        |  withdraw <currency> <flag> <address> <amount> [targetAddrIndex] [memo]
        |  resend <recordId> | cancel <recordId> | fail <recordId> (server-side failed)
        |  settle <txHash|recordId> ok|fail            txStatus/withdrawStatus answer it, and sync_txstatus
        |  accelerate <businessId> <txFee> [price]     tx_accelerator
        |  override <id>                               withdraw_records_override_limit
        |  addsender <currency> <addrIndex>            add_sender
        |  loglevel <level>                            log_level
        |  getlogs [hours]                             get_log_zip for the last hours (default 24), uploaded here
        |  trxstake <recordId> <account> <resourceType> <amount>
        |  eostrade <recordId> <account> <systemType> <tradeType> <cpu> <net> <ram>
        |  solnonce <address> <addressIndex> <amount> <type> <recordId> [targetNonceAccount]
        |  disconnect [reason]
        |  balance <currency[:flag]> <address> <amount>  sets a balance addressBalance answers
        |  send <cmd> [json]                           any command with any data
        """.trimMargin()

    fun run(input: InputStream) {
        println("[dispatch] type 'help' for operator commands")
        input.bufferedReader().lineSequence().forEach { line ->
            val words = line.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
            if (words.isEmpty()) return@forEach
            try {
                execute(words, line.trim())
            } catch (e: Exception) {
                println("[dispatch] ${e.message ?: e}")
            }
            if (!server.isRunning()) return
        }
    }

    private fun execute(all: List<String>, line: String) {
        val device = all.lastOrNull { it.startsWith("@") && all.size > 1 }?.removePrefix("@")
        val w = all.filterNot { device != null && it == "@$device" }
        fun arg(i: Int) = w.getOrNull(i) ?: error("missing argument ${i}: see help")
        fun sent(id: String) = println("[dispatch] sent, message id $id")
        when (w[0].lowercase()) {
            "help" -> println(help)
            "stop", "quit", "exit" -> server.stop()
            "status" -> println(server.state.gson.toJson(server.status()))
            "devices" -> server.state.devices.forEach {
                println("  ${it.uuid} alias=${it.alias} remark=${it.remark} expire=${it.expireTime} " +
                        "session=${server.sessions[it.uuid]?.let { s -> if (s.authenticated) "authenticated" else "open" } ?: "none"}")
            }
            "replies" -> server.replies.takeLast(w.getOrNull(1)?.toInt() ?: 10).forEach { println("  ${it.raw}") }
            "verbose" -> server.verbose = w.getOrNull(1) != "off"
            "reload" -> server.state.reload()
            "secrets" -> op.setDeviceSecrets(arg(1), arg(2))
            "syncpubkey" -> sent(op.syncPubkey(device))
            "delpubkey" -> sent(op.delPubkey(w.drop(1).ifEmpty { error("key ids missing") }, device))
            "withdraw" -> op.withdraw(arg(1), arg(3), arg(4), flag = arg(2), targetAddrIndex = w.getOrNull(5)?.toLong(),
                memo = w.getOrNull(6), deviceUuid = device).let {
                println("[dispatch] sent, message id ${it.messageId}: recordId ${it.order.recordId} businessId ${it.order.businessId}")
            }
            "resend" -> sent(op.resend(arg(1)))
            "cancel" -> sent(op.cancel(arg(1)))
            "fail" -> op.failOrder(arg(1))
            "settle" -> op.settle(arg(1), arg(2) == "ok")?.let { sent(it) } ?: println("[dispatch] settled; the device is not connected to be told")
            "accelerate" -> sent(op.accelerate(arg(1), arg(2), w.getOrNull(3) ?: "", device))
            "override" -> sent(op.overrideLimit(arg(1).toLong(), device))
            "addsender" -> sent(op.addSender(arg(1), arg(2).toLong(), device))
            "loglevel" -> sent(op.logLevel(arg(1), device))
            "getlogs" -> {
                val now = System.currentTimeMillis()
                sent(op.pullLogs(now - (w.getOrNull(1)?.toLong() ?: 24) * 3_600_000L, now, deviceUuid = device))
            }
            "trxstake" -> sent(op.trxStake(arg(1), arg(2), arg(3).toInt(), arg(4), device))
            "eostrade" -> sent(op.eosResourceTrade(arg(1), arg(2), arg(3), arg(4), arg(5), arg(6), arg(7), device))
            "solnonce" -> sent(op.solCreateNonceAccount(arg(1), arg(2).toLong(), arg(3), arg(4).toInt(), arg(5), w.getOrNull(6), device))
            "disconnect" -> sent(op.disconnect(w.drop(1).joinToString(" ").ifEmpty { "operator" }, device))
            "balance" -> {
                server.state.setBalance(arg(1), arg(2), arg(3))
                println("[dispatch] balance of ${arg(2)} in ${arg(1)} is ${arg(3)}")
            }
            "send" -> sent(op.send(arg(1), line.trim().substringAfter(w[0]).trim().removePrefix(arg(1)).trim().removeSuffix("@$device").trim().ifEmpty { null }, device))
            else -> println("[dispatch] unknown command ${w[0]}; type 'help'")
        }
    }
}
