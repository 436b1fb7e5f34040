/*
 * Buffers runtime log records, appends each flushed batch to a per-device text file for its GMT+8
 * day, keeps warn and error records in an ORMLite table for upload by RPC, and zips requested days
 * of files for a PUT to pre-signed URLs. Two coroutines started by the constructor wait for init.
 * After that, one flushes every minute and compresses or deletes old files when the day changes,
 * and the other calls uploadLoop every five minutes. Record methods add to the cache under the
 * instance lock and flush at once for level 4 or at 200 records. Upload tasks are stored rows,
 * queued in memory while an UploadLogTask runs them on a three-thread pool.
 */
package com.dortara.common.log

import cn.hutool.core.date.DateTime
import com.dortara.common.AbsWalletApplication
import com.dortara.common.lerror
import com.dortara.common.linfo
import com.dortara.common.lprint
import com.dortara.common.lwarn
import com.dortara.common.net.ApiService
import com.dortara.common.net.DeviceLog
import com.dortara.common.net.Log
import com.dortara.common.net.Params
import com.dortara.common.net.websocket.LogFileEntry
import com.dortara.common.net.websocket.LogLevel
import com.dortara.common.net.websocket.PullLogParams
import com.dortara.common.serverTime
import com.dortara.common.services.LocalConfigService
import com.dortara.common.services.LogService
import com.dortara.common.toJson
import com.dortara.common.utils.CoroutineUtils
import com.dortara.common.utils.ReflectUtils
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.DaoManager
import com.j256.ormlite.support.ConnectionSource
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files
import java.nio.file.attribute.FileTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.LinkedList
import java.util.Queue
import java.util.TimeZone
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.EncryptionMethod

/**
 * 记录运行关键时间及数据
 */
class WLog internal constructor() {
    /**
     * Connection supplied by init. Some methods return early while it is unset, but others, such
     * as getLog, createTask and chaneLogLevel, need init to have run.
     */
    private lateinit var logDbConnection: ConnectionSource
    lateinit var walletApplication: AbsWalletApplication
    lateinit var logService: LogService
    /**
     * Records not yet flushed. Every add, and the snapshot-and-clear in flushCache, hold the
     * monitor of this instance.
     */
    private val logCache: MutableList<RunTimeLog> = mutableListOf()
    private val cacheCheck = CoroutineUtils.DISPATCHER_LOG
    /**
     * Time of the last purge of old database rows in checkAndUploadLog.
     */
    private var lastClearTime: Long = 0

    //上传任务
    val executors: ExecutorCoroutineDispatcher = Executors.newFixedThreadPool(3).asCoroutineDispatcher()
    /**
     * Tasks that have been dispatched and have not finished. It is guarded by the monitor of
     * instance, and it keeps uploadLog from dispatching a task twice and getNonUploadTasks from
     * returning it.
     */
    private val processingUploadTasks: Queue<UploadTask> = LinkedList<UploadTask>()

    //每天一个log_file.txt 超过一周的本地需删除
    /**
     * 每个一分钟检查一次任务数据内存里是否存在，存在写入，不存在等待，一分钟后重新检查
     */
    init {
        // Exceptions from either loop are only printed, and a thrown exception ends that loop's
        // coroutine.
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            throwable.printStackTrace()
        }
        CoroutineScope(cacheCheck + exceptionHandler).launch {
            // The instance is made before init() hands it the services this loop uses.
            while (!this@WLog::logService.isInitialized) delay(100L)
            // The first pass right after init flushes what was recorded before the services
            // existed and tidies the log folder before the minute loop starts.
            flushCache()
            //检查log文件是否需要压缩
            checkAndCompressLogFile()
            // Day of the last compress pass, in GMT+8, the zone the file names use.
            var lastDay =  DateTime.of(System.currentTimeMillis()).setTimeZone(TimeZone.getTimeZone(ZoneId.of("GMT+8"))).toDateStr()
            //做一次flush 然后更新最后写入
            delay(60000L)
            while (true) {
                flushCache()
                //检查是否跨天
                val currentDay =  DateTime.of(System.currentTimeMillis()).setTimeZone(TimeZone.getTimeZone(ZoneId.of("GMT+8"))).toDateStr()

                // The day strings share one fixed year-month-day form, so comparing them as text
                // finds a later day. The compress pass then handles the previous day's txt file.
                if (currentDay > lastDay) {
                    checkAndCompressLogFile()
                    lastDay = DateTime.of(System.currentTimeMillis()).setTimeZone(TimeZone.getTimeZone(ZoneId.of("GMT+8"))).toDateStr()
                }
                delay(60000L)
            }
        }

        //设定协程 每5分钟上传一次数据库中的日志
        CoroutineScope(cacheCheck + exceptionHandler).launch {
            while (!this@WLog::logService.isInitialized) delay(100L)
            while (true) {
                withContext(Dispatchers.IO) {
                    uploadLoop(this@WLog)
                }
                // LOG_CHECK_TIME / 288 = 86,400,000 / 288 = 300,000 ms, so the upload loop runs
                // every five minutes, counted from the end of the previous run.
                delay(LOG_CHECK_TIME / 288)
            }
        }
    }

    //单例
    companion object {
        const val TAG="WLog"
        /**
         * Seven days in ms: 7 × 24 × 3,600,000 = 604,800,000. This is the age limit for log files
         * and for database rows.
         */
        const val LOG_LEFT_TIME = 7 * 24 * 3600000L
        /**
         * One day, 86,400,000 ms. It is the minimum gap between database purges and the base of
         * the five-minute upload interval.
         */
        const val LOG_CHECK_TIME = 24 * 3600000L
        const val TIME_ZONE = "GMT+8"

        //WLog单例
        val instance: WLog by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            // Created once, on first access, under a lock. The constructor starts the background
            // loops at once, so they exist from the first use of instance, even before init is
            // called.
            WLog()
        }

        var showLog = true

        //支持的记录等级
        val LEVEL = arrayListOf(
            "verbose",
            "debug",
            "info",
            "warn",
            "error"
        )
    }

    /**
     * Returns null until init has supplied the connection, and also when the DeviceInfo table has
     * no row. Otherwise it returns the first row.
     */
    fun getDeviceInfo(): DeviceInfo? {
        if (!::logDbConnection.isInitialized) return null
        val dao = DaoManager.createDao(logDbConnection, DeviceInfo::class.java)
        return dao.queryBuilder().queryForFirst()
    }

    fun isLogServiceInited() = ::logService.isInitialized

    /**
     * The console line is always printed. With writeToDisk, the same tag and content also go into
     * a "common" record, and parseLogParams reads these keys back when the file line is written.
     */
    fun println(tag: String, content: String, writeToDisk: Boolean = true, level: Int) {
        lprint("$tag     $content", level)
        if (writeToDisk) {
            val body = logBodyOf<String, String>()
            body["common-tag"] = tag
            body["common-content"] = content
            recordEvent("common", body, level)
        }
    }

    /**
     * logService is assigned last, and both background loops wait for it, so they find the
     * application and the connection already set.
     */
    fun init(walletApplication: AbsWalletApplication, logDbConnection: ConnectionSource, logService: LogService){
        this.walletApplication = walletApplication
        this.logDbConnection = logDbConnection
        this.logService = logService
    }

    /**
     * level indexes LEVEL, from 0 verbose to 4 error. Only a level above 3 writes through at once;
     * lower levels wait for the 200-record threshold in save or for the minute loop.
     */
    fun <K, V> recordEvent(logType: String, logBody: LogBody<K, V>, level: Int = 0) {
        val log = RunTimeLog().apply {
            this.type = logType
            this.paramsObj = logBody
            this.level = level
        }
        synchronized(this) { logCache.add(log) }
        if (level > 3) {
            flushCache()
        } else {
            save()
        }
    }

    /**
     * 记录屏幕切换事件
     */
    fun recordScreenChange(screenName: String, screenClassName: String) {
        // level is not set here. If it stays null, flushCache counts it as 0, so the record goes
        // to the text file only.
        val log = RunTimeLog().apply {
            type = "screen_change"
            paramsObj = logBodyOf<String, String>().apply {
                put("screen_name", screenName)
                put("screen_class", screenClassName)
            }
        }
        synchronized(this) { logCache.add(log) }
        save()
    }

    /**
     * 记录崩溃错误日志
     */
    fun recordCrash(throwable: Throwable) {
        val log = RunTimeLog().apply {
            type = "crash"
            paramsObj = throwableLogOf(throwable).toJson()
            // error level, so that it is stored for upload
            level = 4
        }
        synchronized(this) { logCache.add(log) }
        // written at once, before the process ends
        flushCache()
    }

    /**
     * 记录异常错误日志
     */
    fun recordException(throwable: Throwable) {
        val log = RunTimeLog().apply {
            type = "exception"
            paramsObj = throwableLogOf(throwable).toJson()
        }
        synchronized(this) { logCache.add(log) }
        save()
    }

    /**
     * 缓存数据达到200条时写入
     */
    private fun save() {
        // At 200 or more cached records, a flush is started on the log dispatcher. The flush is
        // skipped while the connection is unset, which leaves the records cached.
        if (logCache.size >= 200) {
            CoroutineScope(cacheCheck).launch {
                if (::logDbConnection.isInitialized) {
                    flushCache()
                }
            }
        }
    }

    /**
     * 将缓存的数据写入数据库
     */
    @Synchronized
    fun flushCache() {
        // Before init nothing is taken from the cache, so early records stay until the first flush
        // after init.
        if (!::logDbConnection.isInitialized) {
            return
        }
        //取出缓存记录，warn及以上等级的记录存入数据库
        val cacheData = logCache.toList()
        logCache.clear() //清空缓存

        // Only warn (3) and error (4) records go to the database for later upload, and a null
        // level counts as 0. Every record, whatever its level, is still appended to the text file
        // below.
        val warnErrorCache = cacheData.filter { (it.level ?: 0) >= 3 }.toMutableList()
        try {
            // One DAO call inserts the whole filtered list.
            DaoManager.createDao(logDbConnection, RunTimeLog::class.java).create(warnErrorCache)
        } catch (e: Throwable) {
            //写入数据库失败，放到后台执行
            CoroutineScope(cacheCheck).launch {
                // pushLog returns false without sending for a COLLECTING wallet, so in that case
                // these records survive only in the text file.
                pushLog(warnErrorCache) //有网的话直接上传，以免漏掉一些关键日志
            }
        }

        //将日志写入本地
        if(cacheData.isNotEmpty()){
            // An empty snapshot writes nothing, which also keeps batchWriteLogsToFile from reading
            // index 0 of an empty list.
            batchWriteLogsToFile(cacheData)
        }
    }

    fun checkAndCompressLogFile() {
        // listFiles gives null when the folder is missing or cannot be listed, and then the method
        // returns without work.
        val logCacheDir: File = logService.logCacheDir()
        val fileList = File(logCacheDir.path).listFiles()
            ?.filter { it.name.startsWith(walletApplication.deviceId + "_logs_") || it.name.startsWith("null_logs_") } ?: return
        fileList.forEach {
            // Age is taken from the filesystem creation time, not from the date in the file name.
            val createdTimeMs = Files.getAttribute(it.toPath(), "creationTime") as FileTime
            val createdTimeMills = createdTimeMs.toMillis()

            // Example: a file created 8 days ago has an age of 691,200,000 ms, which is over
            // 604,800,000, so it is deleted.
            if (serverTime() - createdTimeMills > LOG_LEFT_TIME || it.name.startsWith("null_logs_")) {//log文件超过七天则删除，会出现deviceId未被替换，这种log文件一定要删除
                if (it.delete()) {
                    linfo(TAG, "成功删除 ${it.name}")
                }
            } else {//七天之内的log文件执行压缩操作

                //若creationTime中的当天已经过去则说明此时log文件不需要在创建新内容，可以压缩并且删除源文件
                val currentDayInGTM8 = DateTime(serverTime())
                    .setTimeZone(TimeZone.getTimeZone(TIME_ZONE))
                    .toDateStr()

                val logFileCrateDayInGTM8 = DateTime(createdTimeMills)
                    .setTimeZone(TimeZone.getTimeZone(TIME_ZONE))
                    .toDateStr()
                if (it.extension == "txt") {
                    // Only a txt file created on an earlier GMT+8 day is compressed. Today's file
                    // is still being appended to by batchWriteLogsToFile.
                    if (currentDayInGTM8 > logFileCrateDayInGTM8) {//log文件已经封闭，可以进行压缩
                        //压缩该文件且生成zip文件
                        val zipFileName = it.nameWithoutExtension + ".zip"
                        //压缩文件
                        val compressFiles = compressFiles(TAG, mutableListOf(it), zipFileName)
                        // No password is passed, so compressFiles takes its plain branch. The txt
                        // is deleted once the zip exists, and UploadLogTask later finds the zip
                        // under the same base name.
                        if (compressFiles != null) {
                            it.delete() //删除单业log.txt文件
                            linfo(TAG, "解压完成，删除log文件${it.name}")
                        }
                    }
                }
            }
        }
    }

    suspend fun checkAndUploadLog( level: Int = 3) {
        // Nothing is uploaded until a DeviceInfo row with a non-empty deviceId exists.
        if(getDeviceInfo() == null) return
        val deviceId = getDeviceInfo()?.deviceId
        if(deviceId.isNullOrEmpty()) return
        val dao = DaoManager.createDao(
            logDbConnection,
            RunTimeLog::class.java
        )
        // Takes the newest 50 rows with upload 0 and a level at or above the argument (default 3,
        // warn). Older unsent rows wait for later cycles.
        val unReportedLog = dao.queryBuilder()
            //按id降序，返回最新的数据
            .orderBy(ReflectUtils.getColumnName(RunTimeLog::class.java, RunTimeLog::id), false)
            .limit(50) //每次上报50条数据
            .where()
            //未上报的log
            .eq(ReflectUtils.getColumnName(RunTimeLog::class.java, RunTimeLog::upload), 0)
            .and()
            //等级属于上报范围
            .ge(ReflectUtils.getColumnName(RunTimeLog::class.java, RunTimeLog::level), level)
            .query()
        //开始上报
        updateLogs(unReportedLog, dao)

        //每天清理一次库中的过期数据
        if (System.currentTimeMillis() - lastClearTime >= LOG_CHECK_TIME) {
            // Because lastClearTime starts at 0, the first call purges, and after that at most
            // once per 86,400,000 ms. Rows with createTime at or before now minus 604,800,000 ms
            // are removed, whether sent or not.
            lastClearTime = System.currentTimeMillis()
            //删除创建时间大于7天的数据
            val deleteBuilder = dao.deleteBuilder()
            deleteBuilder.where().le(
                ReflectUtils.getColumnName(RunTimeLog::class.java, RunTimeLog::createTime),
                System.currentTimeMillis() - LOG_LEFT_TIME
            )
            deleteBuilder.delete()
        }
    }

    private suspend fun updateLogs(list: List<RunTimeLog>, createDao: Dao<RunTimeLog, *>) {
        if (list.isEmpty()) return
        val uploadResult = pushLog(list)
        // A failed push leaves upload at 0, so the same rows are picked up again next cycle.
        if (uploadResult) {
            //更新log上报状态和上报时间
            val ids = list.map { it.id }
            // All rows of the batch are matched by id and marked in one UPDATE with upload 1 and
            // the server time.
            val builder = createDao.updateBuilder()
            builder.where()
                .`in`(ReflectUtils.getColumnName(RunTimeLog::class.java, RunTimeLog::id), ids)
            builder.updateColumnValue(
                ReflectUtils.getColumnName(RunTimeLog::class.java, RunTimeLog::upload),
                1
            )
            builder.updateColumnValue(
                ReflectUtils.getColumnName(RunTimeLog::class.java, RunTimeLog::uploadTime),
                serverTime()
            )
            builder.update()
        }
    }

    private suspend fun pushLog(list: List<RunTimeLog>): Boolean {
        // A COLLECTING wallet never sends, and returning false leaves its rows unmarked.
        if(walletApplication.walletType == AbsWalletApplication.WalletType.COLLECTING ) return false;
        return try {
            // Each row becomes a Log of its params text, its createTime text and its level name,
            // and a null level is sent as verbose. Any exception, including one from the RPC,
            // yields false.
            val logs = list.map {
                Log(it.params.toString(), it.createTime.toString(),
                    LEVEL[it.level ?: 0]
                )
            }
            val deviceLog = DeviceLog(deviceUuid = getDeviceInfo()?.deviceId.toString(), logs = logs)
            val uploadResult =
                ApiService.rpc.pushLog( Params(dataObj = deviceLog)).success
            uploadResult
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Formats the day part of log file names. It must yield the same text as the toDateStr calls
     * that checkAndCompressLogFile and UploadLogTask use to rebuild these names.
     */
    var patten = DateTimeFormatter.ofPattern("yyyy-MM-dd")

    private fun batchWriteLogsToFile(logList: List<RunTimeLog>) {
        // The whole batch goes to the file of the first record's GMT+8 day, and createTime must be
        // non-null here.
        val time = logList[0].createTime
        val zonedDateTime = Date(time!!.toLong()).toInstant().atZone(ZoneId.of("GMT+8"))
        val formatDate = zonedDateTime.toLocalDate().format(patten)

        val deviceId = walletApplication.deviceId
        val logCacheDir: File = logService.logCacheDir()
        val logFile = File(logCacheDir, "${deviceId}_logs_$formatDate.txt")
        val unIdLog = File(logCacheDir, "null_logs_$formatDate.txt")

        //在缓存文件夹并不存在devicedId的log日志
        if (unIdLog.exists()) {
            // A file written before the device id was known is renamed to the device's name for
            // the same day, so its lines are kept and appended to.
            unIdLog.renameTo(logFile)
        }

        val writer = FileWriter(logFile, true) // 以追加模式打开文件
        val entries = logList.map { runtimeLog ->
            val logParams = parseLogParams(runtimeLog.paramsObj)
            LogFileEntry(
                DateTime(runtimeLog.createTime!!.toLong()).setTimeZone(TimeZone.getTimeZone("GMT+8")).toString(),
                LEVEL[runtimeLog.level ?: 0],
                logParams.tag,
                logParams.content
            )
        }

        val stringBuilder = StringBuilder()
        // An empty file, whether new or just renamed from an empty one, gets a version header
        // first.
        if (logFile.length() == 0L) {//场景：同步device_id建议当前log文件，在新log文件中添加头
            val header = logService.customHeader()
            stringBuilder.append("Current Version:   ").append(header["versionName"]).append("\n")
        }
        // Each line holds the time, level name, tag and content, separated by three spaces.
        for (entry in entries) {
            stringBuilder.append(entry.time).append("   ")
            stringBuilder.append(entry.level).append("   ")
            stringBuilder.append(entry.tag).append("   ")
            stringBuilder.append(entry.logContent).append("\n")
        }

        writer.write(stringBuilder.toString())
        stringBuilder.clear()
        writer.flush()
        writer.close()
    }

    /**
     * A HashMap gives its "common-tag" and "common-content" entries, and a missing key appears as
     * the text null. Any other value gets the fixed tag, with its string form as the content.
     */
    private fun parseLogParams(logParams: Any?): LogParams {
        when (logParams) {
            is HashMap<*, *> -> {
                val tag = "${logParams["common-tag"]}"
                val content = "${logParams["common-content"]}"
                return LogParams(tag, content)
            }
            else -> {
                //这里需要判断content是不是异常的JSON结构的参数传入
                return LogParams("Excetion", "$logParams")
            }
        }
    }

    private fun compressFiles(
        tag: String,
        files: List<File>,
        zipFileName: String,
        password: String? = null
    ): File? {
        // The zip is always created in the log cache folder, whatever folder the source files are
        // in.
        val fileDir = logService.logCacheDir()
        val zipFile: ZipFile
        // password is the stored form that createTask made with the public key. It is decrypted
        // here, and a failed decryption returns null with no zip made.
        if (password != null) {
            val zipPassword: String = try {
                walletApplication.localConfigService.decryptByPrivateKey(password)
            } catch (e: Exception) {
                //解密失败
                lerror(tag, "zip密码解密失败，无法压缩")
                return null
            }
            val zipParameters: ZipParameters = ZipParameters()
            zipParameters.isEncryptFiles = true
            // Every added file gets standard ZIP encryption with the decrypted password.
            zipParameters.encryptionMethod = EncryptionMethod.ZIP_STANDARD
            zipFile = ZipFile("$fileDir/$zipFileName", zipPassword.toCharArray())
            //开始添加加密文件
            files.forEach {
                zipFile.addFile(it, zipParameters)
            }
        } else {
            zipFile = ZipFile("$fileDir/$zipFileName")
            files.forEach {
                zipFile.addFile(it)
            }
        }

        linfo(tag, "成功创建zip文件 $zipFileName")
        zipFile.close()
        return File(zipFile.toString())

    }

    /**
     * 查询log
     * @param logType log类型
     * @param keyWord 关键字
     * @param fromId id < fromId
     * @param limit 最大条数
     * @param level 等级 >= level
     *
     * */
    fun getLog(
        logType: String,
        keyWord: String? = null,
        fromId: Long? = Long.MAX_VALUE,
        limit: Int = 200,
        level: Int = 0,
    ): List<RunTimeLog> {
        val dao = DaoManager.createDao(
            logDbConnection,
            RunTimeLog::class.java
        )
        // Results come newest first by id. fromId is exclusive, so passing the smallest id of one
        // page fetches the next page, and a null fromId falls back to Int.MAX_VALUE.
        val query = dao.queryBuilder()
            .orderBy(ReflectUtils.getColumnName(RunTimeLog::class.java, RunTimeLog::id), false)
            .limit(limit.toLong())
            .where()
            .eq(
                ReflectUtils.getColumnName(RunTimeLog::class.java, RunTimeLog::type),
                logType
            )
            .and()
            .lt(
                ReflectUtils.getColumnName(RunTimeLog::class.java, RunTimeLog::id),
                fromId ?: Int.MAX_VALUE
            )
            .and()
            .ge(ReflectUtils.getColumnName(RunTimeLog::class.java, RunTimeLog::level), level)
        if (!keyWord.isNullOrEmpty()) {
            // keyWord is used as the LIKE pattern exactly as given, so without % or _ wildcards it
            // matches only a params value equal to it.
            query.and().like(ReflectUtils.getColumnName(RunTimeLog::class.java, RunTimeLog::params), keyWord)
        }
        return query.query()
    }

    /**
     * 更改log等级
     * */
    fun chaneLogLevel(authResult: LogLevel) {
        val dao =  DaoManager.createDao(
            logDbConnection,
            DeviceInfo::class.java
        )
        // The update has no where clause, so every DeviceInfo row gets the new level: the index of
        // the lowercased name in LEVEL. A name not in LEVEL stores -1.
        dao.updateBuilder().updateColumnValue(ReflectUtils.getColumnName(DeviceInfo::class.java, DeviceInfo::logLevel), LEVEL.indexOf(authResult.logLevel.lowercase())).update()
        getDeviceInfo()?.apply { logLevel = LEVEL.indexOf(authResult.logLevel.lowercase()) }
    }

    /**
     * 上传日志文件
     * */
    fun pullLog(logParams: PullLogParams){
        // The task is stored first, and only then does uploadLog run. uploadLog processes every
        // pending task, not just this one.
        val task = createTask(logParams)
        if (task == null){
            linfo(TAG, "创建上传任务 ID=${logParams.taskId} 失败")
            return
        }
        uploadLog()
    }

    private fun createTask(logParams: PullLogParams): UploadTask? {
        val rsaService = LocalConfigService(walletApplication)
        // An empty pre-signed URL rejects the task before anything is stored.
        if (logParams.uploadUrl.isEmpty()){
            lerror(TAG, "创建上传任务UploadLogTask失败: 预签名url不能为空")
            return null
        }

        val uploadTask = UploadTask().apply {
            taskId = logParams.taskId
            uploadUrl = logParams.uploadUrl
            startTime = logParams.startTime
            endTime = logParams.endTime
            expireTime = logParams.expire
            // Only the public-key encrypted password is stored, and compressFiles decrypts it with
            // the private key when the archive is built. A null password leaves the archive
            // unencrypted.
            logParams.zipPassword?.let{
                zipPassword = rsaService.encryptByPublicKey(it)
            }
        }
        val dao = DaoManager.createDao(
            logDbConnection,
            UploadTask::class.java
        )
        try {
            // dao.create returns the number of inserted rows, so 1 means the task was stored. Any
            // other count, or an exception, yields null.
            if (dao.create(uploadTask) == 1) return uploadTask
        }catch (e: Exception){
            lerror(TAG, "创建上传任务UploadLogTask失败: $e")
            return null
        }
        return null
    }


    private fun updateTask(
        status: Int? = null,
        logCount: Long? = null,
        uploadTime: Long? = null,
        uploadTask: UploadTask,
    ): Int {
        val dao = DaoManager.createDao(
            logDbConnection,
            UploadTask::class.java
        )
        // Only non-null arguments overwrite the task's fields. The whole object is then written by
        // dao.update, which returns the number of rows changed.
        status?.let { uploadTask.status = status }
        logCount?.let { uploadTask.logCount = logCount }
        uploadTime?.let { uploadTask.uploadTime = uploadTime }
        return dao.update(uploadTask)
    }

    fun getNonUploadTasks(): List<UploadTask> {
        val query = DaoManager.createDao(
            logDbConnection,
            UploadTask::class.java
        )
            .queryBuilder()
            .orderBy(ReflectUtils.getColumnName(UploadTask::class.java, UploadTask::startTime), true)
        // Reads the ids of tasks already dispatched under the same instance monitor that uploadLog
        // and removeTask use.
        val processingIds = synchronized(instance) { processingUploadTasks.map { it.taskId } }
        // A task qualifies with status 0 (not uploaded) or 2 (failed), oldest startTime first.
        // Tasks with status 1 (uploaded) or 3 (expired) are not returned.
        query.where()
            //查找状态为未上传或上传失败的任务
            .eq(ReflectUtils.getColumnName(UploadTask::class.java, UploadTask::status), 0)
            .or()
            .eq(ReflectUtils.getColumnName(UploadTask::class.java, UploadTask::status), 2)
            .apply {
                //排除掉正在处理的任务，以免重复上传log
                if (processingIds.isNotEmpty()){
                    and().notIn(ReflectUtils.getColumnName(UploadTask::class.java, UploadTask::taskId),processingIds)
                }
            }
        return query.query()
    }

    fun uploadLog(){
        val uploadTasks = getNonUploadTasks()
        if (uploadTasks.isNotEmpty()) {
            linfo(TAG,"当前待上传任务:${uploadTasks.size}")
            // A task runs only while serverTime is at or before its expireTime. A null expireTime
            // counts as expired, and the task is then marked 3.
            uploadTasks.forEach {
                //检查任务是否过期
                if (it.expireTime != null && serverTime() <= it.expireTime!!) {

                    // contains and add run in one synchronized block, so two callers cannot both
                    // queue the same task. The runnable then runs on the three-thread pool of
                    // executors.
                    if (synchronized(instance) { !processingUploadTasks.contains(it) && processingUploadTasks.add(it) }) {//防止线程重复处理log遗漏或者没有发送到
                        // The task is queued before dispatch. UploadLogTask removes it in its
                        // finally block, so a failed task becomes eligible again on the next
                        // uploadLog call.
                        //将任务放到后台处理
                        executors.dispatch(
                            context = Dispatchers.IO,
                            block = UploadLogTask(it)
                        )
                    }
                } else {
                    linfo(TAG, "上传任务 ID=${it.taskId} 已到期，任务取消")
                    //修改状态为超时
                    updateTask(3, null, null, it)
                }
            }
        }
    }

    data class LogParams(val tag: String, val content: String)

    /**
     * 执行日志上传任务
     * 1. 找到taskID对应的zip文件，存在则在过期前直接上传
     * 2. 不存在时找到 startTime-endTime 每天对应的log文件，txt文件先压缩，已有zip文件直接使用
     * 3. 将列表里的文件合并压缩后上传，没有日志文件时上传说明文件
     * 4. 更新状态
     * uploadStatus 0:未上传 1:已上传 2:上传失败 3:上传超时
     */
    inner class UploadLogTask(private val uploadTask: UploadTask) : Runnable {
        private val TAG = "UploadLogTask"
        private val pullLogLimit = 100
        @Throws(Exception::class)
        private fun pullLogV2(uploadTask: UploadTask, startID : Int? = null): List<RunTimeLog> {
            val dao = DaoManager.createDao(
                logDbConnection,
                RunTimeLog::class.java
            )

            // 构建查询
            val queryBuilder = dao.queryBuilder().limit(pullLogLimit.toLong())
            // 如果指定了偏移量，设置偏移量
            startID?.let { queryBuilder.offset(it.toLong()) }

            // 构建 where 条件
            val where = queryBuilder.where()

            // 添加时间范围条件
            where.ge(
                ReflectUtils.getColumnName(RunTimeLog::class.java, RunTimeLog::createTime),
                uploadTask.startTime
            ).and().le(
                ReflectUtils.getColumnName(RunTimeLog::class.java, RunTimeLog::createTime),
                uploadTask.endTime
            )

            //构建完整查询语句
            val prepare = queryBuilder.prepare()
            //执行查询
            return dao.query(prepare)
        }

        /**
         * Sends the raw file bytes in one PUT with an explicit Content-Length and sets the task
         * status: 200 gives 1 and any other code gives 2. An IOException gives 2 and a returned
         * 500.
         */
        private fun uploadFile(file: File, uploadUrl: String): Int? {
            val url = URL(uploadUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.apply {
                doOutput = true
                requestMethod = "PUT"
                setRequestProperty("Content-Type", "application/octet-stream")
                setRequestProperty(
                    "Content-Length",
                    file.length().toString()
                )
            }
            linfo(TAG, "本次上传日志 ${file.name} 大小:${file.length()}")
            // Errors from parsing the URL or opening the connection happen before this try and
            // reach run's catch, so the status is not changed for them.
            try {
                // 将文件内容写入请求输出流
                file.inputStream().use { input ->
                    connection.outputStream.use { output ->
                        val buffer = ByteArray(1024 * 16) // 16KB 缓冲区
                        var bytesRead: Int
                        // Copies the file in 16 KB chunks until read returns -1 at end of file.
                        while (input.read(buffer).also { bytesRead = it } != -1) {
                            output.write(buffer, 0, bytesRead)
                        }
                    }
                }
                val responseCode = connection.responseCode
                linfo(TAG, "${file.name} 上传结果response: $responseCode")

                //更新数据库状态
                if (responseCode == HttpURLConnection.HTTP_OK){
                    updateTask(1, null, System.currentTimeMillis(), uploadTask)
                } else {
                    updateTask(2, null, System.currentTimeMillis(), uploadTask)
                }

                return responseCode
            } catch (e: IOException) {
                lerror(TAG, "上传文件失败：${e.message}")
                updateTask(2, null, System.currentTimeMillis(), uploadTask)
                return HttpURLConnection.HTTP_INTERNAL_ERROR
            } finally {
                connection.disconnect()
            }
        }

        override fun run() {
            linfo(TAG, "-----开始执行日志上传任务taskID = ${uploadTask.taskId}-----")
            try {
                //判断指定taskID得到的zip文件是否存在
                val deviceId = walletApplication.deviceId
                val logDir = logService.logCacheDir()
                val zipFile = File(logDir, "${deviceId}_task-${uploadTask.taskId}.zip")
                if (!zipFile.exists()){
                    // startTime is moved to the start of its GMT+8 day, so the first day's file is
                    // included even when the task starts mid-day.
                    var startTime = Date(uploadTask.startTime!!).toInstant().atZone(ZoneId.of(TIME_ZONE)).toLocalDate().atStartOfDay(ZoneId.of(TIME_ZONE)).toInstant().toEpochMilli()
                    //指定日期内日志文件
                    val filesToUpload = mutableListOf<File>()
                    // The range is walked one day at a time from the start day's midnight (GMT+8)
                    // and endTime is exclusive. For example, a start at midnight and an end exactly
                    // 48 hours later cover two days.
                    while (startTime < uploadTask.endTime!!) {
                        // the day as the log files are named: in GMT+8
                        val dateStr = DateTime(startTime).setTimeZone(TimeZone.getTimeZone(TIME_ZONE)).toDateStr()
                        val filename = "${walletApplication.deviceId}_logs_${dateStr}.txt"
                        val logFile = File(logDir, filename)
                        val zipName = "${walletApplication.deviceId}_logs_${dateStr}.zip"
                        val toUpload = File(logDir, zipName)

                        logFile.parentFile.mkdirs()
                        // A txt file that still exists is zipped under the day's zip name, and the
                        // txt itself is kept. No password is passed, so the plain branch runs and
                        // the result is not null.
                        if (logFile.exists()) {
                            val compressFiles =
                                compressFiles(TAG, mutableListOf(logFile), zipName)
                            filesToUpload.add(compressFiles!!)
                        } else if (toUpload.exists()) {
                            filesToUpload.add(toUpload)
                        } else {
                            //无文件时，不进行处理
                        }
                        startTime += 24 * 3600000L //增加一天的时间
                    }
                    //filestoUpload 归打包文件archivefile
                    if (filesToUpload.isEmpty()) {
                        // With no day files, a note naming the range is zipped with the task
                        // password and uploaded instead. Both files are deleted whatever the
                        // result.
                        linfo(TAG, "上传任务 ID=${uploadTask.taskId} 无日志上传")
                        val failedFile =
                            File(logDir, "${walletApplication.deviceId}_task-${uploadTask.taskId}_error.txt")
                        val writer = FileWriter(failedFile, true) // 以追加模式打开文件
                        writer.write("指定期间 ${DateTime(uploadTask.startTime!!).toString()}-" +
                                "${DateTime(uploadTask.endTime!!).toString()} 无日志上传")
                        writer.close()
                        //压缩该文件
                        val toUploadFile = compressFiles(
                            TAG,
                            mutableListOf(failedFile),
                            "${walletApplication.deviceId}_task-${uploadTask.taskId}_error.zip",
                            uploadTask.zipPassword
                        )?: return
                        val responseCode = uploadFile(toUploadFile, uploadTask.uploadUrl!!)
                        failedFile.delete()
                        toUploadFile.delete()
                        // uploadFile has already set the status, and this line writes it again
                        // from the same response code.
                        val status = if (responseCode == 200) 1 else 2
                        updateTask(status, null, System.currentTimeMillis(), uploadTask)
                    } else {
                        // All day zips are packed into one archive named after the task, encrypted
                        // when the task has a password. A failed decryption returns null and ends
                        // run.
                        val archiveFile =
                            compressFiles(TAG,
                                filesToUpload,
                                "${deviceId}_task-${uploadTask.taskId}.zip",
                                uploadTask.zipPassword
                            )?: return

                        try {
                            val response = uploadFile(archiveFile, uploadTask.uploadUrl!!)
                            // The archive is deleted only after a 200. Otherwise it stays, and the
                            // next run for this task finds it and takes the existing-archive
                            // branch.
                            if (response == 200) {
                                archiveFile.delete()
                                linfo(TAG, "成功删除zip文件 ${archiveFile.name}")
                            }
                        } catch (e: Exception){
                            updateTask(2, null, System.currentTimeMillis(), uploadTask)
                            lwarn(TAG, e.stackTraceToString())
                        }
                    }
                } else {
                    //文件已存在时，未过期则上传，已过期则取消任务
                    if (System.currentTimeMillis() < uploadTask.expireTime!!){
                        // The existing archive is sent unchanged. Expiry here is checked against
                        // device time, while uploadLog checked serverTime.
                        val responseCode = uploadFile(zipFile, uploadTask.uploadUrl!!)
                        if (responseCode == 200) zipFile.delete().also {
                            linfo(TAG, "成功删除zip文件 ${zipFile.name}")
                        }
                    } else {
                        //删除log
                        zipFile.delete()
                        //更改数据库中任务状态为超时
                        updateTask(3, null, System.currentTimeMillis(), uploadTask)
                        linfo(TAG, "上传任务以超时，任务取消以及删除zip文件 ${zipFile.name}")
                    }
                }
            } catch (e: Exception) {
                // Any exception, such as one from a null startTime, endTime or uploadUrl, is only
                // logged, and the status stays as it was last written.
                lwarn(TAG, e.stackTraceToString())
            } finally {
                //上传任务结束后，将任务从处理队列中移除
                removeTask(uploadTask)
            }
        }

        /**
         * Uses the instance monitor, as uploadLog does, so a removal and the duplicate check
         * cannot interleave.
         */
        private fun removeTask(uploadTask: UploadTask) {
            synchronized(instance){
                processingUploadTasks.remove(uploadTask)
            }
        }

    }

}
