/*
 * Holds the crop aspect ratio and output pixel size, and is parcelable so it can be kept in saved
 * instance state.
 */
package com.jalsania.picker

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CropParam(
    /**
     *     crop ratio [aspectX]:[aspectY]
     */
    val aspectX: Int,
    val aspectY: Int,

    /**
     *    result image size
     */
    val outputX: Int,
    val outputY: Int
) : Parcelable
