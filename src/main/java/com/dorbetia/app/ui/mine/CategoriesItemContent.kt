/*
 * Renders one row of a lazy category list as a clickable card holding a color dot, the emoji and
 * display name, and a delete button. Tapping the card stores this category in the caller's editing
 * state. A failed delete writes a string resource id into errorRes. The caller owns both states
 * and reacts to their changes.
 */
package com.dorbetia.app.ui.mine

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorbetia.app.R
import com.dorbetia.app.domain.Category
import com.dorbetia.app.ui.components.AppCard
import com.dorbetia.app.ui.components.ColorDot
import com.dorbetia.app.ui.i18n.displayName

@Composable
internal fun LazyItemScope.CategoriesItemContent(
    items: List<Category>,
    i: Int,
    editing: MutableState<Category?>,
    vm: CatalogViewModel,
    errorRes: MutableState<Int?>,
) {
    // Reads by position, so i must be a valid index into items or get throws.
    val c = items.get(i)
    val editAction = remember(c) { { editing.value = c } }
    AppCard(onClick = editAction) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            ColorDot(c.colorArgb, Modifier, 14)
            Spacer(Modifier.width(10.dp))
            // The weight makes the label fill the remaining width, which pushes the delete button
            // to the row's end.
            Text(
                text = "${c.emoji} ${c.displayName()}",
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.Medium,
            )
            // Deleting may fail; the view model reports the reason as a string resource id.
            val deleteAction = remember(vm, c) { { vm.deleteCategory(c) { errorRes.value = it } } }
            TextButton(onClick = deleteAction) {
                Text(stringResource(R.string.action_delete))
            }
        }
    }
}
