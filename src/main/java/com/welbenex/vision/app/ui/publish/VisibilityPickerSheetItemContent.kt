/*
 * Draws one lazy-list row by reading the item at the index as a User and showing it as a
 * selectable row.
 */
package com.welbenex.vision.app.ui.publish

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welbenex.vision.app.data.model.User

internal class VisibilityPickerSheetItemContent(
    private val items: List<Any?>,
    private val selectedUsers: List<User>,
    private val onUserToggle: (User) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every item must be a User, because any other item throws here.
        val user = items[index] as User
        // Selection compares ids, so any User with a matching id counts as selected.
        val isSelected = selectedUsers.any { it.id == user.id }
        // Keyed on the callback and the user, so the click lambda stays the same across
        // recompositions.
        val onClick = remember(onUserToggle, user) { { onUserToggle(user) } }
        UserSelectRow(
            user,
            isSelected,
            onClick,
        )
    }
}
