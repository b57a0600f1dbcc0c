/*
 * Opens a file as an Android package archive through an ACTION_VIEW activity.
 */
package app.update.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.File

object ApkUtils {
    fun install(context: Context, file: File) {
        val type = "application/vnd.android.package-archive"
        // The new-task flag lets a non-Activity context start the activity.
        context.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
