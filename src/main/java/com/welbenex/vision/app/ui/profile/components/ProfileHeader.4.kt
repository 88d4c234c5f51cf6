package com.welbenex.vision.app.ui.profile.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welbenex.vision.app.data.model.User
import com.welbenex.vision.app.ui.theme.TextSecondary

private val ProfileMetaTagBackground = Color(0xFFF2F2F2)

/**
 * Edit takes precedence: if both showEditButton and showFollowButton are true, only the edit
 * button appears. If neither is true, no button is drawn and the stats fill the whole row.
 */
@Composable
private fun StatsRow(
  user: User,
  showEditButton: Boolean,
  showFollowButton: Boolean,
  isFollowing: Boolean,
  followLoading: Boolean,
  onEdit: () -> Unit,
  onFollow: () -> Unit,
  onFollowingClick: () -> Unit,
  onFollowersClick: () -> Unit
) {
  // The stats row takes weight(1f), so it gets whatever width is left after the button measures
  // its content.
  Row(
    modifier = Modifier.fillMaxWidth(),
    verticalAlignment = Alignment.CenterVertically
  ) {
    // Stats
    Row(
      modifier = Modifier.weight(1f),
      horizontalArrangement = Arrangement.spacedBy(16.dp),
      verticalAlignment = Alignment.CenterVertically
    ) {
      StatItem(value = user.mutualFollowCount, label = "互关", onClick = onFollowingClick)
      StatItem(value = user.followingCount, label = "关注", onClick = onFollowingClick)
      StatItem(value = user.followerCount, label = "粉丝", onClick = onFollowersClick)
      StatItem(value = user.likeCount, label = "获赞")
    }

    // Action button
    if (showEditButton) {
      // Clip comes before background and clickable so the fill and the press ripple both stay
      // inside the rounded corners. Padding comes after clickable, so the padded area is part of
      // the tap target.
      Box(
        modifier = Modifier
          .height(36.dp)
          .clip(RoundedCornerShape(8.dp))
          .background(ProfileMetaTagBackground)
          .clickable(
            onClick = onEdit
          )
          .padding(horizontal = 12.dp, vertical = 0.dp),
        contentAlignment = Alignment.Center
      ) {
        Text(
          text = "编辑主页",
          color = MaterialTheme.colorScheme.onSurface,
          fontSize = 16.sp,
          fontWeight = FontWeight.Bold
        )
      }
    } else if (showFollowButton) {
      ProfileFollowButton(
        isFollowing = isFollowing,
        isLoading = followLoading,
        onClick = onFollow,
      )
    }
  }
}

@Composable
private fun StatItem(
  value: Int,
  label: String,
  onClick: (() -> Unit)? = null,
  modifier: Modifier = Modifier
) {
  // Only items given an onClick become clickable. Here that leaves the like count with no tap
  // target or ripple.
  val baseModifier = if (onClick != null) {
    modifier.clickable(onClick = onClick)
  } else {
    modifier
  }

  Column(
    modifier = baseModifier,
    horizontalAlignment = Alignment.CenterHorizontally,
    verticalArrangement = Arrangement.Top
  ) {
    // The count is shown as its plain Int text, with no abbreviation or grouping.
    Text(
      text = value.toString(),
      color = MaterialTheme.colorScheme.onSurface,
      fontSize = 20.sp,
      fontWeight = FontWeight.Bold
    )
    Text(
      text = label,
      color = TextSecondary,
      fontSize = 14.sp
    )
  }
}
