/*
 * Turns byte arrays and drawables into bitmaps kept near a 4096-pixel edge. Byte arrays are
 * decoded twice: first for bounds only, then with a power-of-two sample size computed from those
 * bounds. Bitmaps and drawables are scaled by one factor so the side that is further over the
 * limit lands on 4096. Decoding errors are swallowed and returned as null.
 */
package app.detail.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.toBitmap
import androidx.core.graphics.scale

object BitmapUtils {

/**
 * 计算 Bitmap 的采样率
 */
private fun calculateInSampleSize(
    options: BitmapFactory.Options,
    reqWidth: Int,
    reqHeight: Int
): Int {
    val height = options.outHeight
    val width = options.outWidth
    var inSampleSize = 1

    // Sampling starts only when a side exceeds the target. The loop doubles while both halved
    // sides, divided by the current rate, still reach the target. For 16384x16384 against 4096,
    // the halves are 8192, so the rate goes 1 to 2, then 4 (4096 >= 4096), and stops at 2048,
    // giving a 4096x4096 decode.
    if (height > reqHeight || width > reqWidth) {
        val halfHeight = height / 2
        val halfWidth = width / 2
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2
        }
    }
    return inSampleSize
}

/**
 * 解码 Bitmap，防止内存溢出
 * @param bitmapBytes Bitmap 的字节数组
 * @return 解码后的 Bitmap，如果解码失败则返回 null
 */
@JvmStatic
fun createSafeBitmap(bitmapBytes: ByteArray?): Bitmap? = decodeBitmapSafely(bitmapBytes)

/**
 * 安全的解码 Bitmap，防止内存溢出
 */
@JvmStatic
fun decodeBitmapSafely(bitmapBytes: ByteArray?): Bitmap? = runCatching {
    // runCatching is inline, so this return leaves decodeBitmapSafely itself with null, not just
    // the lambda.
    bitmapBytes ?: return null

    // 先获取图片尺寸
    val options = BitmapFactory.Options().apply {
        inJustDecodeBounds = true
    }
    // In bounds-only mode this call allocates no pixels and its result is dropped; it only fills
    // outWidth and outHeight.
    BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.size, options)

    // 计算采样率，最大边长 4096 像素
    options.inSampleSize = calculateInSampleSize(options, 4096, 4096)
    // Must be cleared, or the next decode would again return only bounds.
    options.inJustDecodeBounds = false

    // 解码 Bitmap
    BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.size, options)
}.getOrNull()

/**
 * 限制 Bitmap 的大小
 * @param bitmap 要限制大小的 Bitmap
 * @return 限制后的 Bitmap
 */
@JvmStatic
fun limitBitmapSize(bitmap: Bitmap): Bitmap {
    val width = bitmap.width
    val height = bitmap.height

    // 如果图片尺寸在限制范围内，直接返回
    if (width <= 4096 && height <= 4096) {
        return bitmap
    }

    // 计算缩放比例
    val scale = minOf(
        4096f / width,
        4096f / height
    )

    // Example: 8192x2048 gives scale min(0.5, 2.0) = 0.5 and a 4096x1024 result, keeping the
    // aspect ratio.
    val newWidth = (width * scale).toInt()
    val newHeight = (height * scale).toInt()

    return bitmap.scale(newWidth, newHeight)
}

/**
 * 将 Drawable 转换为 Bitmap，限制大小
 * @param drawable 要转换的 Drawable
 * @return 限制大小后的 Bitmap
 */
@JvmStatic
fun drawableToBitmap(drawable: Drawable): Bitmap {
    // 获取 Drawable 的固有尺寸
    val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 1
    val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 1

    // 确保尺寸在合理范围内
    val finalWidth: Int
    val finalHeight: Int
    if (width > 4096 || height > 4096) {
        // 5000x3000 gives 0.8192 and 4096x2457 after truncation.
        val scale = minOf(4096f / width, 4096f / height)
        finalWidth = (width * scale).toInt()
        finalHeight = (height * scale).toInt()
    } else {
        finalWidth = width
        finalHeight = height
    }

    return drawable.toBitmap(finalWidth, finalHeight)
}
}
