/*
 * Hosts the Compose UI. With the camera permission it shows CameraScreen for a ViewModel that
 * survives configuration changes, and otherwise a button that asks for the permission. The
 * volume-down key goes to the same ViewModel.
 */
package io.cytanor.lento4

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import io.cytanor.lento4.ui.theme.Lento4Theme

class MainActivity : ComponentActivity() {

    /**
     * viewModels() ties the ViewModel to the activity, so it outlives rotation, and the same
     * instance reaches both the screen and onKeyDown.
     */
    private val viewModel: CameraViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // The camera app is dark whatever the system theme: the window behind it is black.
            Lento4Theme(darkTheme = true) {
                // Checked once, on first composition; after that only the launcher's result
                // changes it, which swaps the button for the camera screen.
                var granted by remember {
                    mutableStateOf(
                        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                            PackageManager.PERMISSION_GRANTED
                    )
                }
                // The result is the grant itself: a refusal leaves the button showing, so the user
                // can ask again.
                val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
                    granted = it
                }
                if (granted) {
                    CameraScreen(viewModel)
                } else {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Button(onClick = { permission.launch(Manifest.permission.CAMERA) }) {
                            GrantPermissionLabel()
                        }
                    }
                }
            }
        }
    }

    /** The volume-down key is a shutter: CameraScreen takes a photo for each press. */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            viewModel.onVolumeDownPressed()
            // Returning true consumes the press, so the system volume stays as it is.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
