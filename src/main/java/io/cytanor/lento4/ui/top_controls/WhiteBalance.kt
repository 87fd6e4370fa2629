/*
 * Pairs each white balance preset with its camera2 auto-white-balance mode constant and a display
 * label; Cloudy and Tungsten use the cloudy-daylight and incandescent modes.
 */
package io.cytanor.lento4.ui.top_controls

import android.hardware.camera2.CameraMetadata

/**
 * White balance presets in the order ExposureControls shows them. awbMode is the
 * CONTROL_AWB_MODE value CameraScreen sends to the camera.
 */
enum class WhiteBalance(val awbMode: Int, val label: String) {
    Auto(CameraMetadata.CONTROL_AWB_MODE_AUTO, "Auto"),
    Daylight(CameraMetadata.CONTROL_AWB_MODE_DAYLIGHT, "Daylight"),
    Cloudy(CameraMetadata.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT, "Cloudy"),
    Tungsten(CameraMetadata.CONTROL_AWB_MODE_INCANDESCENT, "Tungsten"),
    Fluorescent(CameraMetadata.CONTROL_AWB_MODE_FLUORESCENT, "Fluorescent")
}
