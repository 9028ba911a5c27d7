package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.os.Handler
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.InputStreamReader
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import org.json.JSONObject

/**
 * A queue of JSON events mirrored to a file in the cache directory, rewritten in full after every
 * add, offer, peek, poll or remove.
 */
class GlossomAdsFileBasedQueue : ConcurrentLinkedQueue<JSONObject> {

    companion object {

        private var instances: ConcurrentHashMap<String, GlossomAdsFileBasedQueue>? = null

        private fun loadFromFile(queue: GlossomAdsFileBasedQueue) {
            try {
                if (queue.filePath.isNotBlank()) {
                    val fis = FileInputStream(queue.filePath)
                    val br = BufferedReader(InputStreamReader(fis))
                    var line: String?
                    var allLines = ""

                    while (true) {
                        line = br.readLine()
                        if (line == null) break
                        allLines += line
                    }
                    br.close()

                    if (allLines.isNotBlank()) {
                        // Records are joined by this marker, so an event whose JSON text contains
                        // it would be split into broken parts; a part that does not parse is
                        // skipped and the rest still load.
                        val events = allLines.split("#ADFURIKUN_EVENT_QUEUE")
                        for (record in events) {
                            if (record.isNotBlank()) {
                                // The offers here leave the file alone while the load is pending;
                                // it is written once afterwards.
                                try { queue.offer(JSONObject(record)) } catch (_: Exception) { }
                            }
                        }
                    }
                }
            }
            catch (e: Exception) {
            }
        }

        @JvmStatic
        @Synchronized
        fun getInstance(name: String, context: Context?, handler: Handler?) : GlossomAdsFileBasedQueue? {
            // Synchronized, so two threads asking for a new name get the same queue.
            if (instances == null) {
                instances = ConcurrentHashMap()
            }

            val instance = instances!![name]
            return when {
                instance != null -> instance
                // Without a context no queue can be made for a new name, so callers must handle
                // null; an existing queue is returned even when context is null.
                context != null -> GlossomAdsFileBasedQueue(
                    name,
                    context.applicationContext.cacheDir.absolutePath,
                    handler
                ).also { instances!![name] = it }
                else -> null
            }
        }
    }

    private var file: File? = null
    @Volatile private var loadPending = false

    private constructor(name: String, path: String, handler: Handler?) {
        file = File(path, "${name}.q")

        // Loading happens later on the handler thread, so the queue starts empty and events added
        // before that post runs sit ahead of the stored ones. Until then flush leaves the stored
        // file as it is, and the load writes all of them once.
        if (file!!.exists() && null != handler) {
            loadPending = true
            handler.post { loadFromFile(this); loadPending = false; flush() }
        }
    }

    private fun serialize() : String {
        var allLines = ""
        // Each event ends with the marker, so an empty queue writes an empty file and a single
        // event "{}" writes "{}#ADFURIKUN_EVENT_QUEUE".
        for (event in this) {
            allLines += "$event#ADFURIKUN_EVENT_QUEUE"
        }
        return allLines
    }

    val filePath: String
        get() {
            return file?.path ?: ""
        }

    override val size: Int
        get() = super.size

    override fun add(element: JSONObject): Boolean {
        val ret = super.add(element)

        flush()

        return ret
    }

    override fun clear() {
        super.clear()

        // Only the in-memory queue is guarded; the file is simply removed and is created again by
        // the next flush.
        file?.delete()
    }

    override fun contains(o: JSONObject): Boolean {
        return super.contains(o)
    }

    override fun offer(element: JSONObject): Boolean {
        val ret = super.offer(element)

        flush()

        return ret
    }

    override fun peek(): JSONObject? {
        val ret = super.peek()

        // Peek does not change the queue, yet it still rewrites the file.
        flush()

        return ret
    }

    override fun poll(): JSONObject? {
        val ret = super.poll()

        flush()

        return ret
    }

    override fun remove(): JSONObject {
        val ret = super.remove()

        flush()

        return ret
    }

    override fun remove(element: JSONObject): Boolean {
        val ret = super.remove(element)

        flush()

        return ret
    }

    fun flush(retry: Int = 0) {
        if (loadPending) return
        file?.let {
            // Locks on the File object so writes of the same queue do not interleave; the queue
            // can still change while serialize walks it.
            synchronized(it) {
                if (!it.exists()) {
                    LogUtil.detail("adfurikun", "GlossomAdsFileBasedQueue file is not exists. make: ${it.path}")

                    val folder = it.parentFile
                    if (null != folder && !folder.exists()) {
                        folder.mkdirs()
                    }

                    try {
                        it.createNewFile()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                try {
                    FileWriter(it).use { writer -> writer.write(serialize()) }
                } catch (e: Exception) {
                    // Up to three more attempts are made one after another with no delay; the
                    // final log line is written on every failed attempt, even when a retry then
                    // succeeds.
                    if (retry < 3) {
                        LogUtil.detail("adfurikun", "GlossomAdsFileBasedQueue cannot write ${it.path}, retry: $retry")
                        flush(retry + 1)
                    }
                    LogUtil.detail("adfurikun", "GlossomAdsFileBasedQueue cannot write ${it.path}")
                }
            }
        }
    }
}
