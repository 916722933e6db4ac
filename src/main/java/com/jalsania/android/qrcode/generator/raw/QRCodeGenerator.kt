package com.jalsania.android.qrcode.generator.raw

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

object QRCodeGenerator {

    /**
     *
     * @param content : String 扫描二维码的结果
     * @param width : Int 二维码图片宽度
     * @param height : Int 二维码图片高度
     * @param foreground : Int 二维码前景色
     * @param background : Int 二维码背景色
     * @param overlay : Bitmap 二维码图片中央的小图
     * @return result : Bitmap
     */
    @JvmStatic
    fun generateQRCode(content: String,
                       width: Int,
                       height: Int,
                       foreground: Int,
                       background: Int,
                       overlay: Bitmap?): Bitmap? {
        // A 1x1 bitmap filled with the foreground colour, stretched over the code in blend.
        // RGB_565 drops the foreground's alpha and rounds it to 5/6/5 bits.
        val blendDest = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565)
        val canvas = Canvas(blendDest)
        canvas.drawColor(foreground)
        return generateQRCode(content, width, height, blendDest, background, overlay)
    }

    /**
     *
     * @param content : String 扫描二维码的结果
     * @param width : Int 二维码图片宽度
     * @param height : Int 二维码图片高度
     * @param blendDest : Bitmap 与二维码图片进行 blend 操作填充前景
     * @param background : Int 设置二维码背景
     * @param overlay : Bitmap 二维码图片中央的小图
     * @return bmpWithBackground : Bitmap
     */
    @JvmStatic
    fun generateQRCode(content: String,
                       width: Int,
                       height: Int,
                       blendDest: Bitmap?,
                       background: Int,
                       overlay: Bitmap?): Bitmap? {
        var qrCodeBitmap = generateRawQRCode(content, width, height)

        if (qrCodeBitmap != null) {
            // 将二维码与前景叠加
            qrCodeBitmap = if (blendDest != null) blend(qrCodeBitmap, blendDest) else qrCodeBitmap
            // 将小图贴到中央
            if (overlay != null) {
                // Drawn after blend so the overlay's own colours are not multiplied by the
                // foreground.
                addOverlay(qrCodeBitmap, overlay)
            }
            // 加上背景
            qrCodeBitmap = addBackground(qrCodeBitmap, background)
        }

        return qrCodeBitmap
    }

    /**
     * Generates a QR code image
     *
     * @param content content of the QR code
     * @param width width of the QR code
     * @param height height of the QR code
     */
    private fun generateRawQRCode(content: String, width: Int, height: Int): Bitmap? {
        // 1.定义二维码的参数
        val hashMap = mutableMapOf<EncodeHintType, Any>()
        // Level H still decodes with about 30% of codewords damaged. The centre overlay covers
        // 25%x25% of the image.
        hashMap[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H // 设置二维码的纠错级别
        hashMap[EncodeHintType.CHARACTER_SET] = "UTF-8" // 设置编码方式

        // 2.生成二维码
        var qrCodeBitmap : Bitmap? = null
        val writer = QRCodeWriter()
        try {
            // Encoding errors are caught, and null is returned instead.
            val bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, width, height, hashMap)
            // Modules are white and gaps are transparent. MULTIPLY turns white into the foreground
            // colour and keeps the gaps transparent for addBackground.
            qrCodeBitmap = bitMatrix2Bitmap(bitMatrix, Color.WHITE, Color.TRANSPARENT)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return qrCodeBitmap
    }

    /**
     * create a bitmap from the matrix
     * @param matrix 由字符串获取的二维码矩阵
     * @return QR code bitmap
     */
    private fun bitMatrix2Bitmap(matrix: BitMatrix, foreground: Int, background: Int): Bitmap {
        val w = matrix.width
        val h = matrix.height
        val rawData = IntArray(w * h)
        // ARGB image data
        for (j in 0 until h) {
            for (i in 0 until w) {
                val index = j * w + i
                // BitMatrix is indexed (x, y). The pixels are stored row by row.
                rawData[index] = if (matrix[i, j]) foreground else background
            }
        }
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(rawData, 0 /* offset */, w /* stride */, 0, 0, w, h)
        return bitmap
    }

    /**
     * 将基准和目标 bitmap 进行叠加并返回一张新的 bitmap 图
     *
     * @param source 基准 bitmap 例如二维码
     * @param dest 目标 bitmap 例如纯色图
     * @return output 新的 bitmap
     */
    private fun blend(source: Bitmap, dest: Bitmap) : Bitmap {
        val output = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val toRect = RectF(0f, 0f, source.width.toFloat(), source.height.toFloat())
        val fromRect = Rect(0, 0, dest.width, dest.height)
        val canvas = Canvas(output)
        val paint = Paint()
        canvas.drawBitmap(dest, fromRect, toRect, paint)

        // MULTIPLY result alpha is source alpha times destination alpha. Transparent gaps stay
        // transparent.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.MULTIPLY)
        canvas.drawBitmap(source, 0f, 0f, paint)

        return output
    }

    /**
     * 在 src 中央贴上 overlay 图片
     */
    private fun addOverlay(src: Bitmap, overlay: Bitmap) {
        val canvas = Canvas(src)
        // Scales the overlay into the square from 37.5% to 62.5% of each side, ignoring its aspect
        // ratio.
        canvas.drawBitmap(overlay, Rect(0, 0, overlay.width, overlay.height), RectF(src.width * 0.375f, src.height * 0.375f, src.width * 0.625f, src.height * 0.625f), null)
    }

    /**
     * 在 src 底层铺上一层带颜色背景
     */
    private fun addBackground(src : Bitmap, background: Int) : Bitmap {
        val output = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        canvas.drawColor(background)
        canvas.drawBitmap(src, 0f, 0f, null)

        return output
    }
}
