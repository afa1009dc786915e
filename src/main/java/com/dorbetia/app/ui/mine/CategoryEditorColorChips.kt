/*
 * Draws one round, tappable swatch for each entry of Palette.extras inside a flow row. Tapping a
 * swatch writes its color int into the shared color state. Any swatch whose value equals that
 * state shows a white check mark.
 */
package com.dorbetia.app.ui.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dorbetia.app.data.Palette

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.CategoryEditorColorChips(color: MutableState<Int>) {
    for (c in Palette.extras) {
        val onClick = remember(c) { { color.value = c } }
        // Clip comes before background and clickable, so both the fill and the touch ripple are
        // bounded by the circle.
        val modifier = Modifier.size(28.dp).clip(CircleShape).background(Color(c)).clickable(onClick = onClick)
        Box(modifier = modifier) {
            // Mark the currently selected color.
            if (c == color.value) {
                Text(text = "\u2713", color = Color.White, modifier = Modifier.align(Alignment.Center))
            }
        }
    }
}
