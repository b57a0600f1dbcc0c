/*
 * Under Robolectric, checks that a successful download's completion broadcast leads to an activity
 * start carrying the download's destination Uri.
 */
package cn.solvovia.update_app.receiver

import android.app.DownloadManager
import android.app.DownloadManager.*
import android.content.Intent
import android.net.Uri
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateReceiverTest {
    @Test
    fun installsFinishedDownload() {
        val context = RuntimeEnvironment.getApplication()
        val apk = Uri.parse("file:///update.apk")
        val downloader = context.getSystemService(DownloadManager::class.java)!!
        val id = downloader.enqueue(Request(Uri.parse("https://example.com/update.apk")).setDestinationUri(apk))
        // Robolectric shadows mark the request successful, since no real transfer happens.
        shadowOf(shadowOf(downloader).getRequest(id)).setStatus(STATUS_SUCCESSFUL)
        context.sendBroadcast(Intent(ACTION_DOWNLOAD_COMPLETE).putExtra(EXTRA_DOWNLOAD_ID, id))
        // Broadcasts are delivered on the main looper, so it must be idled before asserting.
        shadowOf(Looper.getMainLooper()).idle()
        // The expected data is the destination Uri, not the remote URL.
        assertEquals(apk, shadowOf(context).nextStartedActivity.data)
    }
}
