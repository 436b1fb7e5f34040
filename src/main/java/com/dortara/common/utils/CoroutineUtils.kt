/*
 * Builds the shared coroutine dispatchers the program runs work on. Each dispatcher is backed by
 * its own daemon thread pool, so one kind of work (websocket traffic, transaction checks and
 * builds, logging, UI component tasks, other IO) cannot use up another's threads. All pools are
 * created once, top to bottom, when CoroutineUtils is first loaded, and nothing here shuts them
 * down; their daemon threads let the JVM exit without closing them. Callers pick a dispatcher and
 * can attach exceptionHandler, and printDispatcherStatus logs the live counters of most pools.
 */
package com.dortara.common.utils

import com.dortara.common.linfo
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

class CoroutineUtils {
    companion object{

        /**
         * 单线程的守护线程调度器。
         */
        val DISPATCHER_DAEMON = Executors.newSingleThreadExecutor { r ->
            Thread(r).apply {
                // Daemon, so this thread never keeps the JVM alive; with a single thread, tasks
                // dispatched here run one at a time in submission order.
                isDaemon = true
                name = "daemon-thread"
            }
        }.asCoroutineDispatcher()

        /**
         * 交易使用的单线程守护线程调度器。
         */
        val DISPATCHER_TRANSACTION_DAEMON = Executors.newSingleThreadExecutor { r ->
            Thread(r).apply {
                // This is a separate single thread from DISPATCHER_DAEMON: tasks here are ordered
                // among themselves but run alongside tasks on DISPATCHER_DAEMON.
                isDaemon = true
                name = "daemon-thread"
            }
        }.asCoroutineDispatcher()

        /**
         * 默认调度器，CPU密集型。
         */
        val DISPATCHER_DEFAULT: CoroutineDispatcher = Dispatchers.Default

        /**
         * Only reached for exceptions that no parent or await consumed, such as one thrown in a
         * root launch that carries this handler; it writes the trace to stderr and also to the
         * program log.
         */
        val exceptionHandler = CoroutineExceptionHandler { _, exception ->
            exception.printStackTrace()
            linfo("CoroutineUtils", exception.stackTraceToString())
        }

        /**
         * Read once at class load. It must stay declared above EXECUTOR_TRANSACTION_BUILD:
         * initializers run in order, so reading it earlier would see 0, and ThreadPoolExecutor
         * rejects a maximum size of 0.
         */
        private val AVAILABLE_PROCESSORS = Runtime.getRuntime().availableProcessors()

        /**
         * A ThreadPoolExecutor only adds threads past its core size when its queue refuses a task.
         * An unbounded LinkedBlockingQueue never refuses, so this pool runs at most 4 threads and
         * later tasks wait in the queue. Core threads start one per submission and, without
         * allowCoreThreadTimeOut, stay alive once started.
         */
        private val EXECUTOR_DISPATCHER_WEBSOCKET = ThreadPoolExecutor(
            4,
            8,
            60L, TimeUnit.SECONDS,
            LinkedBlockingQueue(),
            object : ThreadFactory {
                // The counter is per pool, so every pool using this prefix names its threads from
                // IO-Limited-0 and the names repeat across those pools.
                private var count = 0
                override fun newThread(r: Runnable): Thread {
                    return Thread(r, "IO-Limited-${count++}").apply {
                        isDaemon = true
                    }
                }
            }
        )
        /**
         * 交易构建的专用线程池
         */
        private val EXECUTOR_TRANSACTION_BUILD = ThreadPoolExecutor(
            AVAILABLE_PROCESSORS,
            AVAILABLE_PROCESSORS * 2, // 允许的最大并发
            60L, TimeUnit.SECONDS,
            LinkedBlockingQueue(),
            object : ThreadFactory {
                private var count = 0
                override fun newThread(r: Runnable): Thread {
                    // The name takes the current count and the increment follows in apply, giving
                    // TX-Build-0, TX-Build-1 and so on.
                    return Thread(r, "TX-Build-${count}").apply {
                        isDaemon = true
                        count++
                    }
                }
            }
        ).apply {
            // With core timeout on, idle threads, core ones included, end after 60 seconds and the
            // pool can fall to zero. For example, on 8 processors up to 8 threads run, and the
            // first task after a quiet minute starts a fresh thread.
            allowCoreThreadTimeOut(true)
        }

        /**
         * 用于 websocket 链接
         */
        val DISPATCHER_WEBSOCKET: ExecutorCoroutineDispatcher = EXECUTOR_DISPATCHER_WEBSOCKET.asCoroutineDispatcher()

        /**
         * 用于检查交易是否有效的情况
         */
        private val EXECUTOR_DISPATCHER_TRANSACTION_CHECK = ThreadPoolExecutor(
            8, 8,
            60L, TimeUnit.SECONDS,
            LinkedBlockingQueue(),
            object : ThreadFactory {
                private var count = 0
                override fun newThread(r: Runnable): Thread {
                    return Thread(r, "IO-Limited-${count++}").apply {
                        isDaemon = true
                    }
                }
            }
        )
        /**
         * Core and maximum are both 8 and core threads don't time out, so this pool settles at 8
         * threads that remain for the life of the process once that many checks have been
         * submitted.
         */
        val DISPATCHER_TRANSACTION_CHECK: ExecutorCoroutineDispatcher = EXECUTOR_DISPATCHER_TRANSACTION_CHECK.asCoroutineDispatcher()

        /**
         * 用于其他IO操作
         */
        private val EXECUTOR_DISPATCHER_OTHER_IO = ThreadPoolExecutor(
            1, 4,
            60L, TimeUnit.SECONDS,
            LinkedBlockingQueue(),
            object : ThreadFactory {
                private var count = 0
                override fun newThread(r: Runnable): Thread {
                    return Thread(r, "IO-Limited-${count++}").apply {
                        isDaemon = true
                    }
                }
            }
        ).apply {
            // Only one thread runs here despite the maximum of 4, because the unbounded queue
            // keeps the pool at its core size; that thread ends after 60 idle seconds.
            allowCoreThreadTimeOut(true)
        }
        val DISPATCHER_OTHER_IO: ExecutorCoroutineDispatcher = EXECUTOR_DISPATCHER_OTHER_IO.asCoroutineDispatcher()


        /**
         * Wraps the build pool declared above; the only requirement is that
         * EXECUTOR_TRANSACTION_BUILD is initialized before this line.
         */
        val DISPATCHER_TRANSACTION_BUILD: ExecutorCoroutineDispatcher = EXECUTOR_TRANSACTION_BUILD.asCoroutineDispatcher()

        /**
         * UI组件相关任务的线程池
         */
        private val EXECUTOR_DISPATCHER_UI_COMPONENT = ThreadPoolExecutor(
            1, 4,
            60L, TimeUnit.SECONDS,
            LinkedBlockingQueue(),
            object : ThreadFactory {
                private var count = 0
                override fun newThread(r: Runnable): Thread {
                    return Thread(r, "IO-Limited-${count++}").apply {
                        isDaemon = true
                    }
                }
            }
        ).apply {
            // Same sizing as the other-IO pool: one working thread, queued tasks, and the thread
            // ends after 60 idle seconds.
            allowCoreThreadTimeOut(true)
        }
        val DISPATCHER_UI_COMPONENT: ExecutorCoroutineDispatcher = EXECUTOR_DISPATCHER_UI_COMPONENT.asCoroutineDispatcher()

        /**
         * 日志打印使用的线程池
         */
        private val EXECUTOR_DISPATCHER_LOG = ThreadPoolExecutor(
            2, 4,
            60L, TimeUnit.SECONDS,
            LinkedBlockingQueue(),
            object : ThreadFactory {
                private var count = 0
                override fun newThread(r: Runnable): Thread {
                    return Thread(r, "IO-Limited-${count++}").apply {
                        isDaemon = true
                    }
                }
            }
        ).apply {
            // Up to two threads take log tasks, so two log tasks submitted back to back can finish
            // out of submission order.
            allowCoreThreadTimeOut(true)
        }
        val DISPATCHER_LOG: ExecutorCoroutineDispatcher = EXECUTOR_DISPATCHER_LOG.asCoroutineDispatcher()


        // 打印各线程池的状态
        fun printDispatcherStatus() {
            // The values are snapshots read without a lock, so active count and queue size can
            // change while the line is built; 最大 is the configured maximum, not a count the pool
            // has reached.
            linfo("CoroutineUtils", "线程池状态:" + "DISPATCHER_TRANSACTION_CHECK => 活跃: ${EXECUTOR_DISPATCHER_TRANSACTION_CHECK.activeCount}, 总数: ${EXECUTOR_DISPATCHER_TRANSACTION_CHECK.poolSize}, 队列: ${EXECUTOR_DISPATCHER_TRANSACTION_CHECK.queue.size}, 最大: ${EXECUTOR_DISPATCHER_TRANSACTION_CHECK.maximumPoolSize}")
            linfo("CoroutineUtils", "线程池状态:" + "DISPATCHER_OTHER_IO => 活跃: ${EXECUTOR_DISPATCHER_OTHER_IO.activeCount}, 总数: ${EXECUTOR_DISPATCHER_OTHER_IO.poolSize}, 队列: ${EXECUTOR_DISPATCHER_OTHER_IO.queue.size}, 最大: ${EXECUTOR_DISPATCHER_OTHER_IO.maximumPoolSize}")
            linfo("CoroutineUtils", "线程池状态:" + "DISPATCHER_WEBSOCKET => 活跃: ${EXECUTOR_DISPATCHER_WEBSOCKET.activeCount}, 总数: ${EXECUTOR_DISPATCHER_WEBSOCKET.poolSize}, 队列: ${EXECUTOR_DISPATCHER_WEBSOCKET.queue.size}, 最大: ${EXECUTOR_DISPATCHER_WEBSOCKET.maximumPoolSize}")
            linfo("CoroutineUtils", "线程池状态:" + "DISPATCHER_EXECUTOR_TRANSACTION_BUILD => 活跃: ${EXECUTOR_TRANSACTION_BUILD.activeCount}, 总数: ${EXECUTOR_TRANSACTION_BUILD.poolSize}, 队列: ${EXECUTOR_TRANSACTION_BUILD.queue.size}, 最大: ${EXECUTOR_TRANSACTION_BUILD.maximumPoolSize}")
            // The UI component pool and the two single-thread dispatchers are not reported here.
            linfo("CoroutineUtils", "线程池状态:" + "DISPATCHER_LOG => 活跃: ${EXECUTOR_DISPATCHER_LOG.activeCount}, 总数: ${EXECUTOR_DISPATCHER_LOG.poolSize}, 队列: ${EXECUTOR_DISPATCHER_LOG.queue.size}, 最大: ${EXECUTOR_DISPATCHER_LOG.maximumPoolSize}")
        }


    }
}
