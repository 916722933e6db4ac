/*
 * Runs a scan screen that decodes barcodes live from the camera through a CaptureManager bound to
 * the layout's DecoratedBarcodeView, and can also decode a picked album image. Lifecycle,
 * permission and key events are forwarded to the manager or view, so the camera follows the
 * activity's state. The torch listener and the options menu share torchOn and flashItem: the
 * listener records the torch state and swaps the icon, and the menu reads torchOn to choose the
 * toggle. A picked image path goes to parsePickerResult, which decodes it on a worker thread. It
 * then returns the text as a scan result, or shows the caller's failure text.
 */
package com.jalsania.android.qrcode.scanner

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.jalsania.picker.CropParam
import com.jalsania.picker.handlePickerResult
import com.jalsania.picker.pickImage
import com.jalsania.picker.PickerCallback
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView

private const val TAG = "ExCaptureActivity"

class ExCaptureActivity : AppCompatActivity() {

    private var capture: CaptureManager? = null
    private var flashItem: MenuItem? = null
    private var torchOn: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.zxing_capture_ex)

        capture = CaptureManager(this, findViewById<DecoratedBarcodeView>(R.id.barcodeScannerView))
        // The manager reads its scan options from the launching intent, so this must run before
        // decode() starts scanning.
        capture!!.initializeFromIntent(intent, savedInstanceState)
        capture!!.decode()

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Finishing here sets no result, so the caller receives a cancelled scan.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        title = ""

        // The listener may fire before the menu exists, which is why it only touches flashItem
        // through safe calls. The icon always shows the action the next tap will take.
        addFlashListener()
    }

    private fun addFlashListener() {
        findViewById<DecoratedBarcodeView>(R.id.barcodeScannerView).setTorchListener(object : DecoratedBarcodeView.TorchListener {
            override fun onTorchOn() {
                torchOn = true
                flashItem?.icon = ContextCompat.getDrawable(this@ExCaptureActivity, R.drawable.drawable_flashlight_off)
            }

            override fun onTorchOff() {
                torchOn = false
                flashItem?.icon = ContextCompat.getDrawable(this@ExCaptureActivity, R.drawable.drawable_flashlight_on)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        capture?.onResume()
    }

    override fun onPause() {
        super.onPause()
        capture?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        capture?.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        capture?.onSaveInstanceState(outState)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        // Permission answers go to the capture manager so it can react to the camera permission
        // request.
        capture?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The scanner view gets the key first; only keys it does not consume reach the default
        // handling.
        return findViewById<DecoratedBarcodeView>(R.id.barcodeScannerView).onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_capture, menu)
        // Kept so the torch listener can swap this item's icon later.
        flashItem = menu.findItem(R.id.flashlight)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.album -> {
            // The picker's answer comes back through onActivityResult.
            pickImage(this, false, false, CropParam(0, 0, 0, 0))
            true
        }
        R.id.flashlight -> {
            val barcodeScannerView = findViewById<DecoratedBarcodeView>(R.id.barcodeScannerView)
            // torchOn changes only in the torch listener callbacks, so the icon updates there
            // rather than here.
            if (!torchOn) {
                barcodeScannerView.setTorchOn()
            } else {
                barcodeScannerView.setTorchOff()
            }
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker helper decides whether this result belongs to it. A null path is ignored,
        // leaving the scanner open.
        handlePickerResult(requestCode, resultCode, data, this, object : PickerCallback {
            override fun onPickFinish(imageFilePath: String?) {
                imageFilePath?.let { parsePickerResult(it) }
            }

            override fun onException(e: Exception) {
            }
        })
    }

    private fun parsePickerResult(filePath: String) {
        // Created on the main thread, so posted blocks run there, where setResult, finish and
        // Toast must be called.
        val handler = Handler()

        // Decode off the main thread, then deliver the result back through the handler
        Thread {
            try {
                val result = QRCodeScanner.readQRCode(filePath)
                Log.d(TAG, "readQRCode: $result")
                handler.post {
                    val intent = Intent()
                    // "SCAN_RESULT" is the extra IntentIntegrator reads for the contents, so an
                    // album decode reaches the caller like a camera scan.
                    intent.putExtra("SCAN_RESULT", result)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.d(TAG, "${e.javaClass.name}: ${e.message}")
                handler.post {
                    // failText is supplied by the launching intent. The activity stays open, so
                    // the user can try another image or keep scanning.
                    Toast.makeText(this, intent.getStringExtra("failText"), Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }.start()
    }
}
