/*
 * Holds the camera screen's choices as Compose state and turns a captured JPEG into a saved
 * gallery photo. Each setter changes its state value at once and then writes the same value to the
 * preferences store in viewModelScope; init reads that store once to restore earlier choices.
 * savePhotoWithLut runs the capture path on the IO dispatcher: decode, rotate, optional GPU step,
 * crop to the chosen aspect ratio, optional anamorphic stretch, then save through
 * saveBitmapToGallery and build a thumbnail with createSquareThumbnail. Each step replaces the
 * working bitmap and recycles the old one when a new object was made, so replaced pixel memory is
 * freed early.
 */
package io.cytanor.lento4

import android.app.Application
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.widget.Toast
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import io.cytanor.lento4.model.AspectRatio
import io.cytanor.lento4.model.TinyLut
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class CameraViewModel(application: Application) : AndroidViewModel(application) {

    // EVENTS

    private val _volumeDownPressed = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /**
     * Collectors get one Unit per press; the flow keeps no replay, so a press with no subscriber
     * is dropped rather than delivered later.
     */
    val volumeDownPressed = _volumeDownPressed.asSharedFlow()

    /**
     * tryEmit never suspends, so a key handler can call it directly; the one-slot buffer holds a
     * press for a slow collector, and a further press while that slot is full is dropped because
     * tryEmit returns false.
     */
    fun onVolumeDownPressed() {
        _volumeDownPressed.tryEmit(Unit)
    }

    /**
     * Composables reading these values recompose when they change; those with a key in the
     * companion are also restored by init.
     */
    val selectedLut = mutableStateOf<TinyLut?>(null)
    val lutTabIndex = mutableIntStateOf(0)
    val aspectRatio = mutableStateOf(AspectRatio.Full)
    val isFrontCamera = mutableStateOf(false)
    val isFlashOn = mutableStateOf(false)
    val anamorphicActive = mutableStateOf(false)
    /**
     * True from the call to savePhotoWithLut until its background work ends, whether or not the
     * save succeeded.
     */
    val captureInProgress = mutableStateOf(false)
    /**
     * Set together with lastPhotoUri only after a successful save; a failed capture leaves both at
     * the previous photo.
     */
    val lastThumbnail = mutableStateOf<Bitmap?>(null)
    val lastPhotoUri = mutableStateOf<Uri?>(null)

    val grainVisible = mutableStateOf(false)
    val grainStrength = mutableFloatStateOf(0.1f)
    val halationVisible = mutableStateOf(false)
    val halationStrength = mutableFloatStateOf(0.0f)

    /**
     * The string names are what the store holds, so changing one leaves values saved under the old
     * name unread by init.
     */
    companion object {
        private val KEY_SELECTED_LUT = stringPreferencesKey("selected_lut")
        private val KEY_LUT_TAB = intPreferencesKey("lut_tab")
        private val KEY_ASPECT_RATIO = stringPreferencesKey("aspect_ratio")
        private val KEY_GRAIN_VISIBLE = booleanPreferencesKey("grain_visible")
        private val KEY_GRAIN_STRENGTH = floatPreferencesKey("grain_strength")
        private val KEY_HALATION_VISIBLE = booleanPreferencesKey("halation_visible")
        private val KEY_HALATION_STRENGTH = floatPreferencesKey("halation_strength")
    }

    init {
        // Load persisted state from datastore
        viewModelScope.launch {
            // first() takes a single snapshot, so this block runs once; a key never written leaves
            // its field at the default declared above.
            val prefs = getDataStore(getApplication()).data.first()
            prefs[KEY_SELECTED_LUT]?.let { selectedLut.value = TinyLut.fromJson(it) }
            prefs[KEY_LUT_TAB]?.let { lutTabIndex.intValue = it }
            // Stored by enum name; a name no longer in AspectRatio falls back to Full instead of
            // failing.
            prefs[KEY_ASPECT_RATIO]?.let { aspectRatio.value = AspectRatio.entries.firstOrNull { ratio -> ratio.name == it } ?: AspectRatio.Full }
            prefs[KEY_GRAIN_VISIBLE]?.let { grainVisible.value = it }
            prefs[KEY_GRAIN_STRENGTH]?.let { s -> grainStrength.floatValue = s }
            prefs[KEY_HALATION_VISIBLE]?.let { v -> halationVisible.value = v }
            prefs[KEY_HALATION_STRENGTH]?.let { s -> halationStrength.floatValue = s }
        }
    }



    /**
     * Each setter below updates state first so the UI reacts at once, then persists asynchronously
     * in viewModelScope.
     */
    fun setGrainVisible(visible: Boolean) {
        grainVisible.value = visible
        viewModelScope.launch {
            getDataStore(getApplication()).edit { settings -> settings[KEY_GRAIN_VISIBLE] = visible }
        }
    }

    fun setGrainStrength(strength: Float) {
        grainStrength.floatValue = strength
        viewModelScope.launch {
            getDataStore(getApplication()).edit { settings -> settings[KEY_GRAIN_STRENGTH] = strength }
        }
    }

    fun setHalationVisible(visible: Boolean) {
        halationVisible.value = visible
        viewModelScope.launch {
            getDataStore(getApplication()).edit { settings -> settings[KEY_HALATION_VISIBLE] = visible }
        }
    }

    fun setHalationStrength(strength: Float) {
        halationStrength.floatValue = strength
        viewModelScope.launch {
            getDataStore(getApplication()).edit { settings -> settings[KEY_HALATION_STRENGTH] = strength }
        }
    }

    /**
     * A null LUT removes the stored key rather than storing a marker, so on next start init leaves
     * selectedLut at null.
     */
    fun selectLut(lut: TinyLut?) {
        selectedLut.value = lut
        viewModelScope.launch {
            getDataStore(getApplication()).edit { prefs ->
                if (lut != null) prefs[KEY_SELECTED_LUT] = lut.toJson()
                else prefs.remove(KEY_SELECTED_LUT)
            }
        }
    }

    fun setNoLut() {
        selectLut(null)
    }

    fun selectLutTab(index: Int) {
        lutTabIndex.intValue = index
        viewModelScope.launch {
            getDataStore(getApplication()).edit { prefs -> prefs[KEY_LUT_TAB] = index }
        }
    }

    fun selectAspectRatio(ratio: AspectRatio) {
        aspectRatio.value = ratio
        viewModelScope.launch {
            getDataStore(getApplication()).edit { prefs -> prefs[KEY_ASPECT_RATIO] = ratio.name }
        }
    }

    /**
     * Flash is turned off on every switch, whichever camera becomes active.
     */
    fun toggleCamera() {
        isFrontCamera.value = !isFrontCamera.value
        isFlashOn.value = false
    }

    fun toggleFlash() {
        isFlashOn.value = !isFlashOn.value
    }

    fun setAnamorphic(active: Boolean) {
        anamorphicActive.value = active
    }

    /**
     * Decodes the LUT image from resources synchronously on the calling thread.
     */
    fun loadLutBitmap(lut: TinyLut): Bitmap =
        BitmapFactory.decodeResource(getApplication<Application>().resources, lut.resId)

    fun savePhotoWithLut(
        jpegBytes: ByteArray,
        rotationDegrees: Int,
        anamorphic: Boolean = false,
        gpuProcess: (suspend (Bitmap) -> Bitmap)? = null
    ) {
        // Set on the caller's thread before the coroutine starts, so the UI sees a capture as busy
        // immediately.
        captureInProgress.value = true
        viewModelScope.launch(Dispatchers.IO) {
            try {
                var bitmap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.size)
                // createBitmap can return the same object, which is why the old bitmap is recycled
                // only when a new one was made.
                if (rotationDegrees != 0) {
                    val matrix = Matrix().apply { postRotate(rotationDegrees.toFloat()) }
                    val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                    if (rotated !== bitmap) bitmap.recycle()
                    bitmap = rotated
                }

                // The GPU step runs on the upright image before cropping, so it sees the full
                // frame.
                if (gpuProcess != null) {
                    val processed = gpuProcess(bitmap)
                    bitmap.recycle()
                    bitmap = processed
                }

                // Reads the aspect ratio current when this step runs, not the one set when capture
                // was requested.
                bitmap = cropToAspectRatio(bitmap, aspectRatio.value)

                // Stretches the longer side by 1.33 after cropping: 4000x3000 becomes 5320x3000
                // and 3000x4000 becomes 3000x5320.
                if (anamorphic) {
                    val stretched = if (bitmap.width > bitmap.height) {
                        val newWidth = (bitmap.width * 1.33f).toInt()
                        Bitmap.createScaledBitmap(bitmap, newWidth, bitmap.height, true)
                    } else {
                        val newHeight = (bitmap.height * 1.33f).toInt()
                        Bitmap.createScaledBitmap(bitmap, bitmap.width, newHeight, true)
                    }
                    if (stretched !== bitmap) bitmap.recycle()
                    bitmap = stretched
                }
                // Saving comes before any state change, so a failed save throws before the
                // thumbnail or URI is replaced.
                val savedUri = saveBitmapToGallery(bitmap)
                val thumbnail = createSquareThumbnail(bitmap, 256)
                lastThumbnail.value = thumbnail
                lastPhotoUri.value = savedUri
                bitmap.recycle()
            } catch (_: Exception) {
                // The last saved photo keeps its thumbnail; the user is told this one was not saved.
                ContextCompat.getMainExecutor(getApplication()).execute {
                    // Toast needs a thread with a Looper, so it is posted to the main executor
                    // instead of shown from the IO thread.
                    Toast.makeText(getApplication(), "Photo not saved", Toast.LENGTH_SHORT).show()
                }
            } finally {
                // Runs on success and failure alike, so the busy flag is cleared after an error
                // too.
                captureInProgress.value = false
            }
        }
    }

    // -------------------------------------------------------------------------
    // Save bitmap to MediaStore (DCIM/Lento4/)
    // -------------------------------------------------------------------------

    private fun saveBitmapToGallery(bitmap: Bitmap): Uri {
        val context = getApplication<Application>()
        val values = ContentValues().apply {
            // The millisecond timestamp gives captures taken in different milliseconds different
            // names.
            put(MediaStore.Images.Media.DISPLAY_NAME, "Lento4_${System.currentTimeMillis()}.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Lento4")
                // On Android 10 and later the entry stays pending, hidden from other apps, until
                // the bytes are written and the flag is cleared below.
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }
        }
        // A failed insert or write throws, so the caller shows no thumbnail for an unsaved photo.
        val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            ?: throw IOException("The gallery refused a new photo")

        try {
            // written is null when no stream opens and false when compress fails; both fail the
            // check below.
            val written = context.contentResolver.openOutputStream(uri)?.use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)
            }
            if (written != true) throw IOException("Could not write $uri")
        } catch (e: Exception) {
            // The unfinished entry is removed, so no hidden pending photo is left behind.
            context.contentResolver.delete(uri, null, null)
            throw e
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Cleared first so the update changes only IS_PENDING and leaves name, type and path
            // as inserted.
            values.clear()
            values.put(MediaStore.Images.Media.IS_PENDING, 0)
            context.contentResolver.update(uri, values, null, null)
        }

        return uri
    }

    // -------------------------------------------------------------------------
    // Crop bitmap to match aspect ratio (center crop)
    // -------------------------------------------------------------------------

    private fun cropToAspectRatio(bitmap: Bitmap, ratio: AspectRatio): Bitmap {
        // Full returns the input object unchanged, with nothing recycled.
        if (ratio == AspectRatio.Full) return bitmap

        val w = bitmap.width
        val h = bitmap.height
        val isLandscape = w > h

        // The target follows the image's orientation, so portrait shots get 3:4 or 9:16; a square
        // image counts as portrait.
        val targetRatio = when (ratio) {
            AspectRatio.Four3 -> if (isLandscape) 4f / 3f else 3f / 4f
            AspectRatio.Sixteen9 -> if (isLandscape) 16f / 9f else 9f / 16f
            else -> return bitmap
        }

        val bitmapRatio = w.toFloat() / h.toFloat()
        // A frame too wide loses width, otherwise height, keeping the other side whole. Example:
        // 3000x4000 at Sixteen9 has target 0.5625 against 0.75, so width becomes 2250 with x 375;
        // 3000x3000 at Four3 becomes 2250x3000 with x 375.
        val (cropW, cropH) = if (bitmapRatio > targetRatio) {
            val newW = (h * targetRatio).toInt()
            newW to h
        } else {
            val newH = (w / targetRatio).toInt()
            w to newH
        }

        val x = (w - cropW) / 2
        val y = (h - cropH) / 2

        val result = Bitmap.createBitmap(bitmap, x, y, cropW, cropH)
        // The source is recycled here when a new bitmap was made, so the caller must use only the
        // returned bitmap afterwards.
        if (result !== bitmap) bitmap.recycle()
        return result
    }

    private fun createSquareThumbnail(bitmap: Bitmap, size: Int): Bitmap {
        // Center-crops to the shorter side, then scales to size by size; a 2250x4000 photo is cut
        // at y 875 to 2250x2250 and becomes 256x256.
        val side = minOf(bitmap.width, bitmap.height)
        val x = (bitmap.width - side) / 2
        val y = (bitmap.height - side) / 2
        val cropped = Bitmap.createBitmap(bitmap, x, y, side, side)
        val scaled = Bitmap.createScaledBitmap(cropped, size, size, true)
        // Only the intermediate crop is recycled; the input stays with the caller, which recycles
        // it after taking the thumbnail.
        if (cropped !== bitmap) cropped.recycle()
        return scaled
    }
}
