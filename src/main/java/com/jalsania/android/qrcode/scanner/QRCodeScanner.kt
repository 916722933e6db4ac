/*
 * Decodes a barcode from an image file. It first reads only the image bounds and chooses a
 * power-of-two sample size. It then decodes the downscaled bitmap and turns its ARGB pixels into a
 * luminance source. Finally it binarizes the source and hands it to ZXing's multi-format reader.
 */
package com.jalsania.android.qrcode.scanner

import android.graphics.BitmapFactory
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import java.io.IOException

object QRCodeScanner {
    // A photo is decoded at most this many pixels on its longer side: a full-size camera photo,
    // with its pixel copy, can exhaust memory.
    private const val MAX_SIDE = 2048

    @JvmStatic
    @Throws(IOException::class, NotFoundException::class)
    fun readQRCode(filePath: String): String {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true; inSampleSize = 1 }
        BitmapFactory.decodeFile(filePath, options)
        // Example: a 4000x3000 photo gives 4000/1 > 2048, so the sample size becomes 2. Then
        // 4000/2 = 2000 stops the loop, and the photo decodes at about 2000x1500.
        while (maxOf(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2
        }
        options.inJustDecodeBounds = false
        // If the file cannot be decoded, this throws, and the caller treats that like any other
        // failure.
        val bitmap = BitmapFactory.decodeFile(filePath, options)!!
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)

        val source = RGBLuminanceSource(width, height, pixels)
        val binaryBitmap = BinaryBitmap(HybridBinarizer(source))

        val reader = MultiFormatReader()
        // Every supported format is tried, not only QR. NotFoundException is thrown when nothing
        // is found.
        val result = reader.decode(binaryBitmap)
        return result.text
    }
}
