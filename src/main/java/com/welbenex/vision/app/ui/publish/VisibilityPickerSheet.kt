/*
 * Renders a modal bottom sheet for choosing who can see what is being published: everyone, only
 * the author, or chosen users. The sheet keeps almost no state of its own. Status, selected and
 * available users, list type and loading flag all arrive as parameters, and every tap is reported
 * through a callback, so the caller must pass the new values back in before anything on screen
 * changes. Only the search text is held locally, and it reaches the caller only when the
 * keyboard's search action fires.
 */
package com.welbenex.vision.app.ui.publish

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.InputChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.welbenex.vision.app.data.model.User

/**
 * List order is display order; the status strings here are the values compared against status
 * below, and "users" is the one that opens the user picker.
 */
private val visibilityOptions = listOf(
    VisibilityOption("public", "公开", "所有人可见", Icons.Default.Public),
    VisibilityOption("private", "私密", "仅自己可见", Icons.Default.Lock),
    VisibilityOption("users", "指定用户", "只给选中的人看", Icons.Default.Group)
)

/**
 * 可见范围面板：公开、私密或指定用户。选「指定用户」时下面列出粉丝 / 关注的人（可按昵称搜索），
 * 已选用户排在顶部，点一下移除。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VisibilityPickerSheet(
    status: String,
    selectedLevels: Set<Int>,
    selectedUsers: List<User>,
    availableUsers: List<User>,
    isLoadingUsers: Boolean,
    userListType: String,
    searchQuery: String,
    onStatusChange: (String) -> Unit,
    onLevelToggle: (Int) -> Unit,
    onUserToggle: (User) -> Unit,
    onListTypeChange: (String) -> Unit,
    onSearch: (String) -> Unit,
    onDismiss: () -> Unit,
    onDone: () -> Unit
) {
    // Keyed on searchQuery, so typing only edits this local copy, and whenever the caller passes a
    // new searchQuery the field resets to it; e.g. caller has "a", user types "ab", nothing is
    // sent until the search key is pressed.
    var query by remember(searchQuery) { mutableStateOf(searchQuery) }
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ) {
        // The whole sheet scrolls as one column, which is why the nested user list below must get
        // a bounded height.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
        ) {
            Text("谁可以看", style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.size(8.dp))
            visibilityOptions.forEach { option ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onStatusChange(option.status) }
                        .padding(vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The icon is decorative, so it has no content description; the label text
                    // beside it carries the meaning.
                    Icon(option.icon, contentDescription = null, modifier = Modifier.size(20.dp))
                    Spacer(Modifier.width(12.dp))
                    // weight(1f) takes the leftover width, pushing the check mark to the row's
                    // right edge.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(option.label, style = MaterialTheme.typography.bodyLarge)
                        Text(
                            option.description,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    // The check follows the status parameter, not the tap, so a row is marked only
                    // after the caller updates status; a status matching no option marks no row.
                    if (status == option.status) checkIcon()
                }
            }
            // The user picker, including the selected chips, is shown only in the "users" mode;
            // selectedUsers is still passed in the other modes but not displayed.
            if (status == "users") {
                if (selectedUsers.isNotEmpty()) {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Keys are user ids, so ids in selectedUsers must be unique, because
                        // Compose rejects duplicate keys in a lazy list. Tapping a chip sends the
                        // same toggle as tapping the row below, which lets the caller remove that
                        // user.
                        items(selectedUsers, key = { it.id }) { user ->
                            InputChip(
                                selected = true,
                                onClick = { onUserToggle(user) },
                                label = { Text(user.nickname ?: user.name) },
                                trailingIcon = removeIcon
                            )
                        }
                    }
                }
                // Chip selection is derived from userListType, so a value other than "followers"
                // or "followings" leaves both chips unselected.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilterChip(
                        selected = userListType == "followers",
                        onClick = { onListTypeChange("followers") },
                        label = myFansText
                    )
                    FilterChip(
                        selected = userListType == "followings",
                        onClick = { onListTypeChange("followings") },
                        label = myFollowingText
                    )
                }
                // The text changes on every keystroke but does not trigger a search; only the IME
                // search action passes the current text to onSearch.
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = searchNicknameText,
                    leadingIcon = searchIcon,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = { onSearch(query) })
                )
                // Caps the list at 280dp so the LazyColumn gets a finite height inside the
                // scrolling column, which Compose requires; the 48dp minimum keeps space for the
                // spinner.
                Box(modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp, max = 280.dp)) {
                    // While loading, the spinner replaces the whole list instead of overlaying
                    // stale results.
                    if (isLoadingUsers) {
                        CircularProgressIndicator(modifier = Modifier.align(Alignment.Center).size(24.dp))
                    } else {
                        // Both the row content and the key lookup are built from the same
                        // availableUsers list, so indices passed by items line up with them.
                        val itemContent = VisibilityPickerSheetItemContent(availableUsers, selectedUsers, onUserToggle)
                        // The lambda maps a list element to its id, and keyOf applies it for a
                        // given index.
                        val keyOf = VisibilityPickerSheetKeyProvider({ (it as User).id }, availableUsers)
                        LazyColumn {
                            // When keyOf yields null for an index, the index itself becomes the
                            // key, so that row keeps its position-based identity.
                            items(
                                count = availableUsers.size,
                                key = { index -> keyOf(index) ?: index },
                                contentType = VisibilityPickerSheetContentTypeProvider(VisibilityPickerSheetNullKey, availableUsers),
                                itemContent = { index -> itemContent(this, index) }
                            )
                        }
                    }
                }
            }
            // Done is shown in every mode and only calls onDone; choices have already been
            // reported through the other callbacks.
            Button(
                onClick = onDone,
                modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
                content = confirmText
            )
        }
    }
}

/**
 * 用户列表中的一行：头像、昵称，已选时右侧打勾。
 */
@Composable
internal fun UserSelectRow(user: User, isSelected: Boolean, onClick: () -> Unit) {
    // The whole row is the tap target, and selection is drawn from isSelected rather than kept
    // here, so the caller decides when the check appears.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The avatarSigned address is preferred, and the plain avatar is used only when it is
        // null; the image is cropped to fill a 36dp circle.
        AsyncImage(
            model = user.avatarSigned ?: user.avatar,
            contentDescription = null,
            modifier = Modifier.size(36.dp).clip(CircleShape),
            contentScale = ContentScale.Crop
        )
        Spacer(Modifier.width(12.dp))
        Text(
            text = user.nickname ?: user.name,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyLarge
        )
        // Reuses the same check slot as the visibility options, so selected users and the chosen
        // option share one look.
        if (isSelected) checkIcon()
    }
}

/**
 * Static content slots used by the visibility picker sheet.
 */
internal val checkIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Check, null, Modifier.size(16.dp))
}

/**
 * Unlike the check mark, this icon has a content description, because it is the only visual hint
 * that tapping the chip removes the user.
 */
internal val removeIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Close, "移除", Modifier.size(14.dp))
}

/**
 * Held as top-level values, so each recomposition passes the same lambda instance to the chip's
 * label slot.
 */
internal val myFansText: @Composable () -> Unit = {
    Text("我的粉丝")
}

/**
 * Label for the "followings" chip, which reports that list type when tapped.
 */
internal val myFollowingText: @Composable () -> Unit = {
    Text("我关注的人")
}

/**
 * Placeholder shown only while the search field is empty.
 */
internal val searchNicknameText: @Composable () -> Unit = {
    Text("搜索昵称")
}

/**
 * No content description, since the placeholder already states the field's purpose.
 */
internal val searchIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Search, null)
}

/**
 * Declared with a RowScope receiver because that is the type Button's content slot expects.
 */
internal val confirmText: @Composable RowScope.() -> Unit = {
    Text("确认")
}
