/*
 * Receives the flow's outcome: a result file path or null, or an exception.
 */
package com.jalsania.picker

interface PickerCallback {
    fun onPickFinish(imageFilePath: String?)
    fun onException(e: Exception)
}
