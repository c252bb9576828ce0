package com.pelreto.wlcaviapp.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

object ImageUtil {
    private const val MAX_SIDE = 1024
    private const val JPEG_QUALITY = 80

    /**
     * Writes a JPEG copy of the image, at most MAX_SIDE pixels on its longer side, into the cache
     * and gives its path; "" when the path is empty or the file can't be decoded.
     */
    fun compressImage(context: Context, path: String): String {
        if (path.isEmpty()) return ""
        val bitmap = BitmapFactory.decodeFile(path) ?: return ""
        val scale = minOf(1f, MAX_SIDE.toFloat() / maxOf(bitmap.width, bitmap.height))
        val scaled = Bitmap.createScaledBitmap(
            bitmap,
            maxOf(1, (bitmap.width * scale).toInt()),
            maxOf(1, (bitmap.height * scale).toInt()),
            true
        )
        val file = File(context.cacheDir, "upload_${System.currentTimeMillis()}.jpg")
        file.outputStream().use { scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }
        return file.absolutePath
    }
}
