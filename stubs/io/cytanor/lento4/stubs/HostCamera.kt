// Stand-in for the device's cameras, for Robolectric (the host here): a back and a front camera
// in Robolectric's camera manager, and a JPEG still of the run's scene for each
// ImageCapture.takePicture(executor, OnImageCapturedCallback), since Robolectric makes no stills.
package io.cytanor.lento4.stubs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Paint
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.media.Image
import android.util.Range
import android.util.Rational
import android.util.Size
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.Executor
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder

object HostCamera {
    /** The scene's size when no image file is given. */
    private const val WIDTH = 640
    private const val HEIGHT = 480

    /** The ImageCapture of each still handed out so far, newest last. */
    val stills = mutableListOf<ImageCapture>()

    /** The JPEG every still holds: the file named by -Dlento4.scene, else a drawn test scene. */
    var sceneJpeg: ByteArray = ByteArray(0)

    /** Adds the back camera ("0") and the front camera ("1") to Robolectric's camera manager. */
    fun install(context: Context) {
        stills.clear()
        sceneJpeg = System.getProperty("lento4.scene")?.let { File(it).readBytes() } ?: drawScene()
        val manager = shadowOf(context.getSystemService(Context.CAMERA_SERVICE) as CameraManager)
        manager.addCamera("0", characteristics(CameraMetadata.LENS_FACING_BACK, 90, back = true))
        manager.addCamera("1", characteristics(CameraMetadata.LENS_FACING_FRONT, 270, back = false))
    }

    private fun characteristics(facing: Int, orientation: Int, back: Boolean): CameraCharacteristics {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        val shadow = shadowOf(characteristics)
        // JPEG, PRIVATE and YUV_420_888 under their internal numbers, which the builder expects.
        val streams = StreamConfigurationMapBuilder.newBuilder().apply {
            for (format in intArrayOf(0x21, 0x22, 0x23)) {
                addOutputSize(format, Size(WIDTH, HEIGHT))
                addOutputSize(format, Size(320, 240))
            }
        }.build()
        shadow.set(CameraCharacteristics.LENS_FACING, facing)
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, orientation)
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
        shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, intArrayOf(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE))
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, WIDTH, HEIGHT))
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streams)
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, back)
        shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, Range(-6, 6))
        shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, Rational(1, 2))
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, if (back) 1 else 0)
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, 1)
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB, 1)
        shadow.set(
            CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES,
            intArrayOf(1, 2, 3, 5, 6) // auto, incandescent, fluorescent, daylight, cloudy
        )
        if (back) {
            shadow.set(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE, Range(0.5f, 8f))
            shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 8f)
            shadow.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, 10f)
            shadow.set(
                CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES,
                intArrayOf(CameraMetadata.CONTROL_AF_MODE_OFF, CameraMetadata.CONTROL_AF_MODE_AUTO, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
            )
        } else {
            shadow.set(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE, Range(1f, 1f))
            shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 1f)
            shadow.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, intArrayOf(CameraMetadata.CONTROL_AF_MODE_OFF))
        }
        return characteristics
    }

    /** A landscape 4:3 scene: sky, ground, and a bright sun that halation can catch. */
    private fun drawScene(): ByteArray {
        val bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.rgb(90, 150, 220))
        val paint = Paint()
        paint.color = Color.rgb(60, 140, 60)
        canvas.drawRect(0f, HEIGHT * 0.6f, WIDTH.toFloat(), HEIGHT.toFloat(), paint)
        paint.color = Color.WHITE
        canvas.drawCircle(WIDTH * 0.75f, HEIGHT * 0.25f, 40f, paint)
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
    }

    /** One captured JPEG, as CameraX hands it to an OnImageCapturedCallback. */
    class JpegProxy(private val jpeg: ByteArray, private val rotation: Int) : ImageProxy {
        private val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            .also { BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size, it) }
        private var crop = Rect(0, 0, bounds.outWidth, bounds.outHeight)
        private val plane = object : ImageProxy.PlaneProxy {
            private val buffer = ByteBuffer.wrap(jpeg)
            override fun getRowStride() = 0
            override fun getPixelStride() = 0
            override fun getBuffer(): ByteBuffer = buffer
        }
        private val info = object : ImageInfo {
            override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
            // Read afresh on each call, so the value changes from call to call. A real ImageInfo
            // holds one fixed capture timestamp.
            override fun getTimestamp() = System.nanoTime()
            override fun getRotationDegrees() = rotation
            override fun populateExifData(exifBuilder: ExifData.Builder) = Unit
        }
        /**
         * A no-op, so the bytes stay readable after close. The planes of a closed CameraX
         * ImageProxy are no longer valid.
         */
        override fun close() = Unit
        override fun getCropRect() = crop
        override fun setCropRect(rect: Rect?) { crop = rect ?: Rect(0, 0, width, height) }
        override fun getFormat() = ImageFormat.JPEG
        override fun getHeight() = bounds.outHeight
        override fun getWidth() = bounds.outWidth
        override fun getPlanes() = arrayOf(plane)
        override fun getImageInfo() = info
        /**
         * Always null here. A CameraX ImageProxy from a capture wraps an android.media.Image.
         */
        override fun getImage(): Image? = null
    }

    /** Answers each in-memory capture with the scene, rotated as the bound camera would. */
    @Implements(ImageCapture::class)
    class ShadowImageCapture {
        @RealObject
        private lateinit var capture: ImageCapture

        @Implementation
        fun takePicture(executor: Executor, callback: ImageCapture.OnImageCapturedCallback) {
            stills += capture
            val rotation = capture.camera?.cameraInfo?.getSensorRotationDegrees(capture.targetRotation) ?: 0
            executor.execute { callback.onCaptureSuccess(JpegProxy(sceneJpeg, rotation)) }
        }
    }
}
