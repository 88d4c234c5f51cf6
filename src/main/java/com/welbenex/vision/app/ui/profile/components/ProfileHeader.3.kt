package com.welbenex.vision.app.ui.profile.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welbenex.vision.app.ui.profile.ProfileMetaTag
import com.welbenex.vision.app.ui.theme.textSecondary

@Composable
private fun ProfileMetaTagRow(
    tags: List<ProfileMetaTag>,
    onEdit: () -> Unit,
) {
    // An empty list emits nothing, leaving no 8dp top gap.
    if (tags.isEmpty()) return
    Row(
        modifier = Modifier.padding(top = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        tags.forEach { tag ->
            ProfileMetaChip(tag = tag, onEdit = onEdit)
        }
    }
}

@Composable
private fun ProfileMetaChip(
    tag: ProfileMetaTag,
    onEdit: () -> Unit,
) {
    // Order matters: clip precedes background and clickable so the fill and ripple get rounded
    // corners, and padding comes last so it lies inside the fill and tap area.
    Text(
        text = tag.label,
        modifier = Modifier
            .clip(RoundedCornerShape(4.dp))
            .background(ProfileMetaTagBackground)
            .then(
                if (tag.opensEdit) {
                    Modifier.clickable(onClick = onEdit)
                } else {
                    // Tags that don't open editing get no click handling or ripple.
                    Modifier
                },
            )
            .padding(horizontal = 6.dp, vertical = 2.dp),
        fontSize = 13.sp,
        color = textSecondary,
    )
}

private val ProfileMetaTagBackground: Color = Color(0xFFF2F2F2)
