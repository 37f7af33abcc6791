package com.beltenor.engine.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import com.beltenor.common.L
import java.io.File

/**
 * The file path behind a shared or picked uri: a file uri's own path, a content uri's media path
 * when the provider gives one, else a copy in the external cache under the uri's display name.
 */
object GetFilePathFromUri {
    fun getPath(context: Context, uri: Uri): String? {
        if (ContentResolver.SCHEME_FILE == uri.scheme) return uri.path
        if (ContentResolver.SCHEME_CONTENT != uri.scheme) return null
        try {
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                    val data = if (dataIndex >= 0) cursor.getString(dataIndex) else null
                    if (!data.isNullOrEmpty() && File(data).canRead()) return data
                    val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    val name = if (nameIndex >= 0) cursor.getString(nameIndex) else null
                    if (!name.isNullOrEmpty()) {
                        val copy = File(context.externalCacheDir ?: context.cacheDir, File(name).name)
                        copyFile(context, uri, copy)
                        return copy.path
                    }
                }
            }
        } catch (e: Exception) {
            L.e("GetFilePathFromUri", "getPath $uri e:$e")
        }
        return null
    }

    fun copyFile(context: Context, uri: Uri, dest: File) {
        context.contentResolver.openInputStream(uri)?.use { input ->
            dest.outputStream().use { input.copyTo(it) }
        }
    }
}
