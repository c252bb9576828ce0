// Stand-in for esafirm's image picker library (com.esafirm.imagepicker), which no reachable
// registry serves. It picks one image through the system's picker (an activity-result contract),
// copies it into the app's cache and hands it back as an Image whose path is a readable file.
package com.esafirm.imagepicker.features

import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.esafirm.imagepicker.model.Image
import java.io.File

enum class ImagePickerMode {
    SINGLE
}

data class ImagePickerConfig(val mode: ImagePickerMode)

class ImagePickerLauncher(private val launcher: ActivityResultLauncher<String>) {
    fun launch(config: ImagePickerConfig) {
        launcher.launch("image/*")
    }
}

fun ComponentActivity.registerImagePicker(callback: (List<Image>) -> Unit): ImagePickerLauncher =
    ImagePickerLauncher(registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        val picked = uri?.let {
            contentResolver.openInputStream(it)?.use { input ->
                val file = File(cacheDir, "picked_${System.currentTimeMillis()}")
                file.outputStream().use { output -> input.copyTo(output) }
                Image(file.absolutePath)
            }
        }
        callback(listOfNotNull(picked))
    })
