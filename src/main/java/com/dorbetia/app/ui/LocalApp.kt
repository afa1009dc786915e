package com.dorbetia.app.ui

import androidx.compose.runtime.staticCompositionLocalOf
import com.dorbetia.app.DorbeTiaApp

/** The application object that the screens hand to their view-model factories. */
val LocalApp = staticCompositionLocalOf<DorbeTiaApp> { error("LocalApp not provided") }
