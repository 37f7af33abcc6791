package com.beltenor.engine.util

import java.util.Locale

/**
 * The level of the file-type icon (drawable file_img, a level list) for a file path:
 * 1 image, 2 video, 3 audio, 4 Word, 5 Excel, 6 PowerPoint, 7 PDF, 8 text, 9 archive, 10 other.
 */
object Thumbnail {
    @JvmStatic
    fun getIcon(path: String): Int {
        return when (path.substringAfterLast('.', "").lowercase(Locale.ROOT)) {
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic" -> 1
            "mp4", "mkv", "avi", "mov", "3gp", "wmv", "flv" -> 2
            "mp3", "wav", "aac", "flac", "m4a", "ogg", "amr" -> 3
            "doc", "docx" -> 4
            "xls", "xlsx", "csv" -> 5
            "ppt", "pptx" -> 6
            "pdf" -> 7
            "txt", "log" -> 8
            "zip", "rar", "7z", "tar", "gz" -> 9
            else -> 10
        }
    }
}
