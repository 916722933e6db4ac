/*
 * Turns a JSON parameter string into QR code settings, renders the code through QRCodeGenerator,
 * and returns it either as Base64 PNG text or as the path of a saved PNG file. generateQRCode
 * reads the size, content, hex colours, an optional overlay image path and the return type from
 * the parsed map. It decodes the overlay at a reduced size before rendering. It then passes the
 * bitmap to toBase64 or writeToFile, and returns an empty string when rendering yields no bitmap
 * or the file write fails.
 */
package com.jalsania.android.qrcode.generator

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Base64
import android.util.Log
import com.jalsania.android.qrcode.generator.raw.QRCodeGenerator
import com.jalsania.bridge.NativeManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

object QRCodeGeneratorWrap {

    /**
     * Any returnType other than 0 is routed to the file branch, not only 1.
     */
    const val RETURN_TYPE_BASE64 : Int = 0
    const val RETURN_TYPE_FILE_PATH : Int = 1

    private val TAG = "QRCodeGeneratorWrap"

    @JvmStatic
    @JvmOverloads
    fun generateQRCode(param : String, context : Context = NativeManager.getContext()) : String {
        Log.d(TAG, "generateQRCode: $param")
        var resultString = ""

        val paramMap = NativeManager.convertToJsonMap(param)

        // Missing or non-Int values become 0, which the assertion rejects only when assertions are
        // enabled.
        val width = paramMap["width"] as? Int ?: 0
        assert(width > 0) {"generateQRCode width <= 0 or no width param"}
        val height = paramMap["height"] as? Int ?: 0
        assert(height > 0) {"generateQRCode height <= 0 or no height param"}

        val content = paramMap["content"] as? String ?: ""
        assert(content.isNotEmpty()) {"generateQRCode content empty or no content param"}

        val foregroundStr = paramMap["foreground"] as? String
        val backgroundStr = paramMap["background"] as? String
        // Parsing as Long and then truncating lets 8-digit ARGB strings wrap into the signed
        // colour int, e.g. "FF000000" gives 4278190080, which becomes -16777216 (Color.BLACK).
        val foreground : Int = foregroundStr?.toLong(16)?.toInt() ?: Color.BLACK
        val background : Int = backgroundStr?.toLong(16)?.toInt() ?: Color.WHITE
        Log.d(TAG, "foreground: $foreground background: $background")

        val overlayUrl = paramMap["overlay"] as? String ?: ""
        val overlayBitmap = loadOverlay(overlayUrl, width, height)
        val qrCode = QRCodeGenerator.generateQRCode(content, width, height, foreground, background, overlayBitmap)
        if (qrCode != null) {
            when (paramMap["returnType"] as? Int ?: RETURN_TYPE_BASE64) {
                RETURN_TYPE_BASE64 -> {
                    resultString = toBase64(qrCode)
                }

                else -> {
                    resultString = writeToFile(qrCode, context)
                }
            }
        }

        return resultString
    }

    private fun loadOverlay(overlayUrl: String, width: Int, height: Int): Bitmap? {
        if (overlayUrl.isNotEmpty()) {
            val opts = BitmapFactory.Options()
            // This first pass only fills outWidth and outHeight, so the second decode can
            // subsample without loading full pixels.
            opts.inJustDecodeBounds = true
            BitmapFactory.decodeFile(overlayUrl, opts)
            // The target is 2/5 of the output size, e.g. 500 becomes 200, which stays above the
            // centre quarter the overlay is later drawn into.
            opts.inSampleSize = calculateInSampleSize(opts, width * 2 / 5, height * 2 / 5)
            opts.inJustDecodeBounds = false
            return BitmapFactory.decodeFile(overlayUrl, opts)
        }
        return null
    }

    /**
     * 以 Base64 返回
     */
    private fun toBase64(bitmap: Bitmap): String {
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
        val byteArray = byteArrayOutputStream.toByteArray()
        return Base64.encodeToString(byteArray, Base64.DEFAULT)
    }

    /**
     * 以文件路径返回
     */
    private fun writeToFile(bitmap: Bitmap, context: Context) : String {
        // The fixed file name means each call overwrites the previous image.
        val filePath = context.filesDir.absolutePath + File.separator + "qrCode.png"
        val file = File(filePath)
        if (!context.filesDir.exists()) {
            context.filesDir.mkdirs()
        }
        if (!file.exists()) {
            file.createNewFile()
        }
        var fout : OutputStream? = null
        var resultString =  ""
        try {
            fout = FileOutputStream(file)
            fout.flush()
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout)
            // The path is set only after compress runs, so an exception leaves the result empty.
            resultString = file.absolutePath
        } catch (e : Exception) {
            e.printStackTrace()
        } finally {
            try {
                fout?.close()
            } catch (e : Exception) {
                e.printStackTrace()
            }
        }

        return resultString
    }

    private fun calculateInSampleSize(
        options : BitmapFactory.Options,
        reqWidth : Int,
        reqHeight : Int
    ) : Int {
        val (height: Int, width: Int) = options.run { outHeight to outWidth }
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {

            val halfHeight: Int = height / 2
            val halfWidth: Int = width / 2

            // Doubles while both halved sides still meet the request, e.g. 2000x1600 with a
            // 200x200 request: 1000/800, 500/400 and 250/200 pass, then 125/100 fails, giving 8
            // and a decoded size of 250x200.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }
}
