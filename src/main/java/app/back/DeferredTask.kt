/*
 * Runs one of several deferred actions chosen by an integer kind, casting the two untyped
 * constructor arguments to whatever that branch needs. Callers build an instance and post it to
 * some thread, and run does all the work when it executes. Kind 5 runs blocking package queries
 * and then posts a new instance with kind 6 to the UI thread to deliver the list, so those two
 * kinds work as a pair. The other branches reply to method-channel results, rewire a request
 * queue, encode an image or hand a typeface to a receiver, and any kind outside 0 to 8 takes the
 * typeface branch.
 */
package app.back

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import com.yhvpn.app.MainActivity
import dev.fluttercommunity.plus.connectivity.ConnectivityBroadcastReceiver
import reply.ReplyHolder
import requests.RequestHandle
import requests.RequestNode
import requests.RequestQueue
import app.events.ResultErrorTask
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream
import fonts.TypefaceReceiver
import exif.ExifReader
import encoder.ImageEncoder
import registry.EncoderRegistry
import config.DebugConfig
import imaging.ImageCompressLog
import imaging.MethodCallHolder
import lifecycle.LifecycleCallback

/**
 * Nothing checks first and second at construction, so a pair that does not match its kind fails
 * with a ClassCastException only when run executes.
 */
class DeferredTask(kind: Int, first: Any?, second: Any?) : Runnable {

    private val kind = kind

    private val first = first

    private val second = second

    public override fun run() {
        when (kind) {
            0 -> {
                val host = first as LifecycleHost
                val callback = second as BackDispatch
                // The observer is added when this runs, and nothing in this class removes it.
                host.lifecycle.addObserver(
                    LifecycleCallback(
                        1,
                        callback,
                        host
                    )
                )
            }

            // The list cast is unchecked because of type erasure, so a wrong element type only
            // shows up when sendEvent reads the entries.
            1 -> @Suppress("UNCHECKED_CAST") ConnectivityBroadcastReceiver.sendEvent(
                first as ConnectivityBroadcastReceiver,
                second as List<String>
            )

            2 -> (first as ReplyHolder).result.success(second)
            3 -> {
                val node = first as RequestNode
                val handle = second as RequestHandle
                // The order is: run the handle's onCancel, attach the handle to the node, then
                // fire the node's onComplete.
                handle.onCancel.run()
                node.handle = handle
                node.onComplete.run()
            }

            4 -> {
                val queue = first as RequestQueue
                val node = second as RequestNode
                // Holding the queue's monitor makes the membership change and all the dispatches
                // one step for other code that also synchronizes on the queue.
                synchronized(queue) {
                    // The copy is taken before the node is added, so the loop below visits only
                    // nodes that were already present, and changes that dispatch makes to
                    // queue.nodes do not affect it.
                    val iterator = HashSet(queue.nodes).iterator()
                    queue.idle.remove(node)
                    queue.nodes.add(node)
                    val handle = node.handle
                    val state = handle?.state
                    // The key is removed only when the handle exists and has no state or a state
                    // that is not done, so a finished handle keeps its entry.
                    if (handle == null || state == null || !state.type.isDone()) {
                        val key = handle?.key()
                        if (key != null) {
                            queue.handles.remove(key)
                        }
                    }
                    // Dispatch the new node, then every node that was queued before it
                    queue.dispatch(node)
                    while (iterator.hasNext()) {
                        queue.dispatch(iterator.next() as RequestNode)
                    }
                }
            }

            5 -> {
                val activity = first as MainActivity
                val result = second as MethodChannel.Result

                try {
                    val packageManager = activity.packageManager

                    // 构建查询有 Launcher 图标的 Intent
                    val mainIntent = Intent(Intent.ACTION_MAIN, null)
                    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)

                    // Each launcher activity gives one entry, so a package with several of them
                    // appears several times until distinct merges them.
                    val activities = packageManager.queryIntentActivities(mainIntent, 0)

                    val packages = activities.map { it.activityInfo.packageName }.distinct()

                    val filteredMap = packages.filter { packageName ->
                        // 过滤掉当前应用自身
                        packageName != activity.packageName
                    }.map { packageName ->
                        val appName = try {
                            val appInfo = packageManager.getApplicationInfo(packageName, 0)
                            packageManager.getApplicationLabel(appInfo).toString()
                        } catch (e: Exception) {
                            packageName // 如果获取不到应用名称,使用包名
                        }

                        mapOf(
                            "packageName" to packageName,
                            "label" to appName
                        )
                    }.sortedBy { appInfo ->  // 按应用名称排序
                        appInfo["label"] ?: ""
                    }

                    // Only the reply moves to the UI thread through kind 6; the query above runs
                    // on whatever thread ran this task.
                    activity.runOnUiThread(DeferredTask(6, result, filteredMap))
                } catch (e: Exception) {
                    // Any failure during the query is reported through ResultErrorTask on the UI
                    // thread instead.
                    activity.runOnUiThread(ResultErrorTask(result, e, 1))
                }
            }

            6 -> {
                val result = first as MethodChannel.Result
                val apps = second as List<*>
                result.success(apps)
            }

            7 -> {
                val holder = first as MethodCallHolder
                val context = second as Context

                // The arguments are positional: bytes, width, height, quality, rotation,
                // auto-rotate flag, format id, keep-EXIF flag, sample size.
                val args = holder.call.arguments as List<Any>
                val bytes = args[0] as ByteArray
                val originWidth = args[1] as Int
                val originHeight = args[2] as Int
                val quality = args[3] as Int
                val rotation = args[4] as Int
                val autoRotate = args[5] as Boolean
                val format = args[6] as Int
                val keepExif = args[7] as Boolean
                val inSampleSize = args[8] as Int

                // If the EXIF data cannot be read, the image is treated as having no rotation
                // instead of failing.
                val rotate: Int = if (autoRotate) {
                    try {
                        val exifReader = ExifReader(bytes.inputStream())
                        exifReader.readRotation()
                    } catch (_: Exception) {
                        0
                    }
                } else {
                    0
                }

                // Only the EXIF rotation swaps the sides, so a 4000x3000 image with EXIF rotation
                // 90 is encoded at 3000x4000.
                val (outputWidth, outputHeight) = if (rotate == 90 || rotate == 270) {
                    originHeight to originWidth
                } else {
                    originWidth to originHeight
                }

                val encoder: ImageEncoder? = EncoderRegistry.encoders[format] as ImageEncoder?
                if (encoder == null) {
                    ImageCompressLog.log("No support format.")
                    holder.reply(null)
                    return
                }

                // The caller's rotation and the EXIF rotation are added together, so 90 plus 90
                // gives 180.
                val totalRotate = rotation + rotate
                val output = ByteArrayOutputStream()
                try {
                    encoder.encode(
                        context,
                        bytes,
                        output,
                        outputWidth,
                        outputHeight,
                        quality,
                        totalRotate,
                        keepExif,
                        inSampleSize
                    )
                    holder.reply(output.toByteArray())
                } catch (e: Exception) {
                    // 记录错误
                    if (DebugConfig.logEnabled) {
                        e.printStackTrace()
                    }
                    // An encoding error also replies null, so the caller cannot tell it apart from
                    // an unsupported format.
                    holder.reply(null)
                } finally {
                    output.close()
                }
            }

            8 -> {
                // A null result is skipped without any reply.
                val pendingResult: MethodChannel.Result? = first as MethodChannel.Result?
                pendingResult?.success(second)
            }

            else -> { (first as TypefaceReceiver).onTypefaceLoaded(second as Typeface) }
        }
    }

}
