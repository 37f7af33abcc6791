package com.beltenor.engine.util

import android.app.Activity
import android.content.Intent
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.beltenor.common.L
import java.io.File
import java.util.Locale

/** Opens a received file in an app that views its type. */
object FileTool {
    fun callActivity(path: String, activity: Activity) {
        val file = File(path)
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileProvider", file)
        val type = MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(file.extension.lowercase(Locale.ROOT)) ?: "*/*"
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            activity.startActivity(Intent.createChooser(intent, file.name))
        } catch (e: Exception) {
            L.e("FileTool", "callActivity $path e:$e")
        }
    }
}
