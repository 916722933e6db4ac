/*
 * Runs a pick-or-capture flow through system activities and gives the caller a local JPEG file
 * path. pickImage or captureImage records the options in file-level state and launches the gallery
 * or camera. The host activity must route its activity results to handlePickerResult, which
 * dispatches on the request code. Picked images are copied, and captured ones are optionally
 * rotated, into temp files under the external cache "crop" folder; when cropping is on, a system
 * crop activity runs before PickerCallback gets the final path. restoreState clears the shared
 * state once a flow ends, and the save and restore instance-state functions carry that state
 * across activity recreation.
 */
package com.jalsania.picker

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

const val TAG = "ImagePicker"

//Intent request code
const val REQUEST_IMAGE_PICK = 16
/**
 * Together with REQUEST_IMAGE_PICK these codes are distinct, so handlePickerResult can route each
 * result to the step that launched it.
 */
const val REQUEST_IMAGE_CROP = 32
const val REQUEST_IMAGE_CAPTURE = 64

//Full path of the image to be obtained by taking a photo
private var captureFile: File? = null

//Image uri selected from album, 7.0 is the uri for FileProvider, in other system versions is the uri.fromFile ()
private var imageUri: Uri? = null
/**
 * File URI where the crop activity writes its output; it is set when the crop intent is built and
 * read back as a path after a successful crop.
 */
private var cropUri: Uri? = null

/**
 * Set at the start of each flow and read again when results arrive, so it must last until the
 * final callback; restoreState resets it.
 */
private var mDoCrop: Boolean = false
/**
 * Orientation the activity had before being locked to portrait for a cropping flow; restoreState
 * puts it back and resets this to -1, but only when cropping was on.
 */
private var preScreenOrientation = -1

/**
 * Crop ratio and output size for the pending flow; when null, the crop intent gets no aspect or
 * output extras.
 */
private var cropParam: CropParam? = null

/**
 * whether to fix the image rotation according to its EXIF orientation
 */
private var mRotate: Boolean = false

/**
 *     select image from system album, crop or not according to [doCrop], rotate or not according to [rotate]
 */
fun pickImage(activity: Activity, doCrop: Boolean, rotate: Boolean, param: CropParam) {
    // The options live in file-level state because the outcome arrives later through
    // handlePickerResult, not through this call.
    mDoCrop = doCrop
    mRotate = rotate
    // Deletes temp files from earlier flows, so any path handed to the callback before is no
    // longer valid once a new pick starts.
    clearCropDir(activity)
    val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
    // If no gallery app handles the intent, nothing is launched and no callback fires.
    if (intent.resolveActivity(activity.packageManager) != null) {
        cropParam = param
        activity.startActivityForResult(intent, REQUEST_IMAGE_PICK)
        // Orientation is saved and locked only when cropping, which matches restoreState restoring
        // it only when mDoCrop is set.
        if (mDoCrop) {
            preScreenOrientation = activity.requestedOrientation
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }
}

/**
 *     take pictures by system camera, crop or not according to [doCrop], rotate or not according to [rotate]
 */
fun captureImage(activity: Activity, doCrop: Boolean, rotate: Boolean, param: CropParam) {
    mDoCrop = doCrop
    mRotate = rotate
    clearCropDir(activity)
    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
    if (intent.resolveActivity(activity.packageManager) != null) {
        // The camera writes into this pre-created temp file; if the file cannot be created, the
        // camera is not launched and no callback fires.
        captureFile = try {
            createTempFileForCrop(activity)
        } catch (e: IOException) {
            e.printStackTrace()
            Log.d(TAG, "create file for capture image fail, message: " + e.message)
            null
        }
        captureFile?.let {
            // Kept in imageUri so onCaptureImageResult can read the photo and pass it on to the
            // crop step.
            imageUri = uriFromFile(activity, it)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            cropParam = param
            activity.startActivityForResult(intent, REQUEST_IMAGE_CAPTURE)
            if (mDoCrop) {
                preScreenOrientation = activity.requestedOrientation
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }
}

private fun uriFromFile(activity: Activity, file: File): Uri? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        FileProvider.getUriForFile(
            activity,
            activity.getPackageName() + ".crop",
            file
        )
    } else {
        Uri.fromFile(file)
    }
}

/**
 *     crop the image whose uri is [uri]
 */
private fun cropImage(uri: Uri, activity: Activity, callback: PickerCallback) {
    try {
        // This action is not part of the public SDK, so a device may have no app that handles it;
        // that case lands in the catch block below.
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")
        intent.putExtra("crop", "true")
        cropParam?.let {
            intent.putExtra("aspectX",it.aspectX)
            intent.putExtra("aspectY", it.aspectY)
            intent.putExtra("outputX", it.outputX)
            intent.putExtra("outputY", it.outputY)
        }
        // With return-data false, the crop result comes back through the output URI rather than as
        // a bitmap in the result intent.
        intent.putExtra("return-data", false)
        // A fresh temp file receives the cropped image, and onCropImageResult reads its path back
        // from cropUri.
        cropUri = Uri.fromFile(createTempFileForCrop(activity))
        intent.putExtra("output", cropUri)
        // The grant flags let the crop app read the source URI and write to the output URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivityForResult(intent, REQUEST_IMAGE_CROP)
    } catch (anfe: ActivityNotFoundException) {
        Log.d(TAG, "start activity for crop image fail, message: " + anfe.message)
        // When no crop app exists, the caller gets onException instead of onPickFinish, and the
        // pending state is cleared.
        callback.onException(anfe)
        restoreState(activity)
    }
}

fun handlePickerResult(
    requestCode: Int,
    resultCode: Int,
    data: Intent?,
    activity: Activity,
    callback: PickerCallback
) {
    // Results with other request codes fall through with no effect, so the host can forward every
    // result here.
    when (requestCode) {
        REQUEST_IMAGE_PICK -> onPickImageResult(resultCode, data, activity, callback)
        REQUEST_IMAGE_CROP -> onCropImageResult(resultCode, data, activity, callback)
        REQUEST_IMAGE_CAPTURE -> onCaptureImageResult(resultCode, activity, callback)
    }
}

private fun onCropImageResult(resultCode: Int, data: Intent?, activity: Activity, callback: PickerCallback) {
    // cropped-rect is kept as a fallback: if the crop activity did not succeed but reported a
    // rectangle, the source image is cropped locally.
    val cropRect = data?.extras?.getParcelable<Rect>("cropped-rect")
    Log.d(TAG, "onCropImageResult: resultCode: $resultCode, cropUri: $cropUri, cropRect: $cropRect")
    // On success the output is a file URI, so its path is the saved crop file.
    if (resultCode == Activity.RESULT_OK && cropUri != null) {
        callback.onPickFinish(cropUri!!.path)
    } else {
        if (imageUri != null && cropRect != null) {
            callback.onPickFinish(cropImage(imageUri!!, cropRect, activity))
        } else {
            callback.onPickFinish(null)
        }
    }
    restoreState(activity)
}

/**
 * Cuts cropRect out of the full image and saves it as a new JPEG. For example, a rect from (10,
 * 20) to (110, 220) yields a 100 by 200 bitmap starting at x 10, y 20. Returns null when the image
 * cannot be loaded.
 */
private fun cropImage(uri: Uri, cropRect: Rect, activity: Activity): String? {
    var imageFile: File? = null
    MediaStore.Images.Media.getBitmap(activity.contentResolver, uri)?.let {
        val cropped =
            Bitmap.createBitmap(it, cropRect.left, cropRect.top, cropRect.width(), cropRect.height())
        imageFile = saveBitmap(cropped, activity)
    }
    return imageFile?.path
}

/**
 * Ends a flow: it restores the orientation if it was locked, then clears every field so the next
 * pickImage or captureImage starts fresh. It is not run before the crop step is launched, because
 * the crop result still needs imageUri, cropUri and mDoCrop.
 */
private fun restoreState(activity: Activity) {
    if (mDoCrop) {
        activity.requestedOrientation = preScreenOrientation
        preScreenOrientation = -1
    }
    imageUri = null
    cropUri = null
    cropParam = null
    mDoCrop = false
    captureFile = null
    mRotate = false
}

private fun onPickImageResult(
    resultCode: Int,
    data: Intent?,
    activity: Activity,
    callback: PickerCallback
) {
    Log.d(TAG, "onPickImageResult: resultCode: $resultCode")
    // A cancelled pick, or a result without a content URI, reports null and ends the flow.
    if (resultCode != Activity.RESULT_OK || data == null || data.data == null) {
        callback.onPickFinish(null)
        restoreState(activity)
        return
    }

    // Each branch below copies the picked image into an app-owned temp JPEG, so the later crop and
    // the caller work on a local file rather than on the gallery's content URI.
    var imageFile: File? = null
    // From N the copy is exposed through FileProvider, for the same reason as in uriFromFile.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0
        try {
            imageFile = getImageFileFromData(data, activity)
            imageUri = imageFile?.let {
                FileProvider.getUriForFile(
                    activity,
                    activity.getPackageName() + ".crop",
                    it
                )
            }
        } catch (e: IOException) {
            callback.onException(e)
            restoreState(activity)
            return
        }
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4 - 7.0
        try {
            imageFile = getImageFileFromData(data, activity)
            imageUri = imageFile?.let { Uri.fromFile(it) }
        } catch (e: IOException) {
            callback.onException(e)
            restoreState(activity)
            return
        }
    } else {//4.4 以下
        // Before KitKat, the file path is read from the DATA column of the media store row.
        try {
            imageFile = getImageFileFromDataPreKitkat(data, activity)
            imageUri = imageFile?.let { Uri.fromFile(it) }
        } catch (e: IOException) {
            callback.onException(e)
            restoreState(activity)
            return
        }
    }

    Log.d(TAG, "onPickImageResult, imageUri: $imageUri")
    // When cropping, the state is kept after the crop step is launched; restoreState then runs
    // from onCropImageResult, or from the crop launcher's failure path.
    if (mDoCrop) {
        if (imageUri != null) {
            cropImage(imageUri!!, activity, callback)
        } else {
            callback.onPickFinish(null)
            restoreState(activity)
        }
    } else {
        if (imageFile != null) {
            callback.onPickFinish(imageFile.absolutePath)
            restoreState(activity)
        } else {
            callback.onPickFinish(null)
            restoreState(activity)
        }
    }
}

private fun onCaptureImageResult(resultCode: Int, activity: Activity, callback: PickerCallback) {
    Log.d(
        TAG,
        "onCaptureImageResult: resultCode: " + resultCode + ", imageUri: " + imageUri + ", captureFile: " + captureFile
    )
    if (resultCode != Activity.RESULT_OK) {
        callback.onPickFinish(null)
        restoreState(activity)
        return
    }

    // When cropping, a rotated copy replaces imageUri so the crop works on the upright image; with
    // a rotation of 0, the camera's own file is cropped as is.
    if (mDoCrop) {
        if (imageUri != null) {
            if (mRotate) {
                val rotate = activity.contentResolver.openInputStream(imageUri!!)
                    ?.use { readPhotoRotation(it) }
                    ?: 0
                if (rotate != 0) {
                    MediaStore.Images.Media.getBitmap(activity.contentResolver, imageUri)
                        ?.let { saveBitmap(createRotateBitmap(rotate, it), activity) }
                        ?.let { imageUri = uriFromFile(activity, it) }
                }
            }
            cropImage(imageUri!!, activity, callback)
        } else {
            callback.onPickFinish(null)
            restoreState(activity)
        }
    } else {
        // Without cropping, the captured file itself, or its rotated copy, is the path returned to
        // the caller.
        if (captureFile != null) {
            if (mRotate) {
                val rotate = captureFile!!.inputStream().use { readPhotoRotation(it) }
                if (rotate != 0) {
                    captureFile = MediaStore.Images.Media.getBitmap(activity.contentResolver, imageUri)
                        ?.let { saveBitmap(createRotateBitmap(rotate, it), activity) }
                }
            }
            callback.onPickFinish(captureFile!!.absolutePath)
            restoreState(activity)
        } else {
            callback.onPickFinish(null)
            restoreState(activity)
        }
    }
}

/**
 * Resolves the picked content URI to a file path through the media store, decodes it, rotates it
 * by its EXIF orientation when mRotate is set, and saves the result as a new temp JPEG.
 */
private fun getImageFileFromDataPreKitkat(data: Intent, activity: Activity): File? {
    val projection = arrayOf(MediaStore.Images.ImageColumns.DATA)
    val cursor = activity.contentResolver.query(data.data!!, projection, null, null, null)
    cursor!!.moveToFirst()
    val imagePath = cursor.getString(cursor.getColumnIndex(projection[0]))
    cursor.close()
    var bitmap = BitmapFactory.decodeFile(imagePath)
    if (mRotate) {
        val rotate = FileInputStream(imagePath).use { readPhotoRotation(it) }
        if (rotate != 0) {
            bitmap = createRotateBitmap(rotate, bitmap)
        }
    }
    return saveBitmap(bitmap, activity)
}

/**
 * Returns a new bitmap rotated clockwise by rotate degrees; the result takes the rotated bounds,
 * so a 4000 by 3000 image rotated by 90 becomes 3000 by 4000.
 */
private fun createRotateBitmap(rotate: Int, bitmap: Bitmap): Bitmap {
    val matrix = Matrix()
    matrix.setRotate(rotate.toFloat())
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
}

/**
 * Reads the picked image through a read-only file descriptor and decodes it. When mRotate is set,
 * it reads the EXIF orientation from a stream on the same descriptor. The descriptor is closed
 * before the bitmap is saved as a new temp JPEG.
 */
private fun getImageFileFromData(data: Intent, activity: Activity): File? {
    val parcelFileDescriptor = activity.contentResolver.openFileDescriptor(data.data!!, "r")!!
    val fileDescriptor = parcelFileDescriptor.fileDescriptor
    val fis = FileInputStream(fileDescriptor)

    var bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor)
    if (mRotate) {
        val rotate = fis.use { readPhotoRotation(it) }
        if (rotate != 0) {
            bitmap = createRotateBitmap(rotate, bitmap)
        }
    }
    parcelFileDescriptor.close()
    return saveBitmap(bitmap, activity)
}

/**
 * Writes the bitmap as a quality-100 JPEG into a new temp file under the crop folder and returns
 * that file; a null bitmap returns null, which callers report as no result.
 */
private fun saveBitmap(bitmap: Bitmap?, activity: Activity): File? {
    if (bitmap == null) {
        Log.d(TAG, "bitmap to save is null, return null file")
        return null
    }
    val imageFile = createTempFileForCrop(activity)
    if (!imageFile.exists()) imageFile.createNewFile()
    FileOutputStream(imageFile).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    return imageFile
}

/**
 * Creates a uniquely named crop*.jpg in externalCacheDir/crop, making the folder first if needed;
 * an IOException from createTempFile passes to the caller.
 */
private fun createTempFileForCrop(activity: Activity): File {
    val fileDir = File(activity.externalCacheDir!!.absolutePath + File.separator + "crop")
    if (!fileDir.exists()) {
        fileDir.mkdirs()
    }
    return File.createTempFile("crop", ".jpg", fileDir)
}

/**
 * Removes the whole crop folder and its files; it runs at the start of every pick or capture.
 */
private fun clearCropDir(activity: Activity) {
    val fileDir = File(activity.externalCacheDir!!.absolutePath + File.separator + "crop")
    if (fileDir.exists()) {
        fileDir.deleteRecursively()
    }
}

/**
 * Stores all pending flow state in the host's Bundle, so a result delivered after the activity is
 * recreated can still be handled; the keys must match those read by
 * onImagePickerRestoreInstanceState.
 */
fun onImagePickerSaveInstanceState(outState: Bundle?) {
    if (outState != null) {
        outState.putInt("ImagePickerPreScreenOrientation", preScreenOrientation)
        outState.putBoolean("ImagePickerDoCrop", mDoCrop)
        outState.putBoolean("ImagePickerDoFixRotation", mRotate)
        outState.putParcelable("ImagePickerCropParam", cropParam)
        outState.putParcelable("ImagePickerImageUri", imageUri)
        outState.putParcelable("ImagePickerCropUri", cropUri)
        outState.putString("ImagePickerCaptureFile", captureFile?.path)
    }
}

/**
 * Must run before handlePickerResult in a recreated activity; otherwise the flags, URIs and
 * capture file are back at their defaults when the result arrives.
 */
fun onImagePickerRestoreInstanceState(savedInstanceState: Bundle?) {
    if (savedInstanceState != null) {
        preScreenOrientation = savedInstanceState.getInt("ImagePickerPreScreenOrientation")
        mDoCrop = savedInstanceState.getBoolean("ImagePickerDoCrop")
        cropParam = savedInstanceState.getParcelable("ImagePickerCropParam")
        imageUri = savedInstanceState.getParcelable("ImagePickerImageUri")
        cropUri = savedInstanceState.getParcelable("ImagePickerCropUri")
        captureFile = savedInstanceState.getString("ImagePickerCaptureFile")?.let { File(it) }
        mRotate = savedInstanceState.getBoolean("ImagePickerDoFixRotation")
    }
}

/**
 * Maps the EXIF orientation tag to clockwise degrees: ROTATE_90, ROTATE_180 and ROTATE_270 give
 * 90, 180 and 270. Any other value, including flips, a missing tag or a read error, gives 0, so no
 * rotation happens.
 */
private fun readPhotoRotation(it: InputStream): Int {
    var rotation = 0
    try {
        val orientation = ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> rotation = 90
            ExifInterface.ORIENTATION_ROTATE_180 -> rotation = 180
            ExifInterface.ORIENTATION_ROTATE_270 -> rotation = 270
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return rotation
}
