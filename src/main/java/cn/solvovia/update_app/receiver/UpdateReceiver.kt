/*
 * Reacts to the system's download-complete broadcast by looking up that download in
 * DownloadManager and, when it succeeded, handing the saved file to ApkUtils.install. onReceive
 * filters the action and handleDownloadComplete does the query, status check and install.
 */
package cn.solvovia.update_app.receiver

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.update.util.ApkUtils
import java.io.File

class UpdateReceiver : BroadcastReceiver() {
    /**
     * 处理下载完成回调
     * @param context Context
     * @param intent Intent
     */
    private fun handleDownloadComplete(context: Context, intent: Intent) {
        if (!intent.hasExtra(DownloadManager.EXTRA_DOWNLOAD_ID)) return

        val downloadId: Long = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
        // A -1 result means no usable ID was supplied, so nothing is queried.
        if (downloadId == -1L) return

        val query = DownloadManager.Query()
        query.setFilterById(downloadId)
        val downloader = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val cursor = downloader.query(query)
        try {
            // An empty cursor means DownloadManager has no record for this ID; the finally block
            // still closes it.
            if (!cursor.moveToFirst()) return
            val column = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
            val status = cursor.getInt(column)
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                // Only the path part of the stored local URI becomes the File passed to the
                // installer.
                val apkUri = cursor.getString(
                    cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
                )
                // 下载成功 执行安装
                ApkUtils.install(context, File(Uri.parse(apkUri).path))
            }

        } catch (e: Exception) {
            // Failures while reading the cursor or installing are only printed, so onReceive still
            // returns normally.
            e.printStackTrace()
        } finally {
            cursor.close()
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        // Every other broadcast action is ignored.
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == action) {
            handleDownloadComplete(context, intent)
        }
    }
}
