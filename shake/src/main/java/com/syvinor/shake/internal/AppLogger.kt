/*
 * A ViewModelProvider factory that builds only ImageEditorViewModel from the application; a
 * request for any other class throws IllegalArgumentException.
 */
package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds the screenshot editor's ImageEditorViewModel.
 */
@Suppress("UNCHECKED_CAST")
internal class AppLogger(private val application: Application) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Also matches when a supertype of ImageEditorViewModel is requested.
        if (modelClass.isAssignableFrom(ImageEditorViewModel::class.java)) {
            return ImageEditorViewModel(application) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
