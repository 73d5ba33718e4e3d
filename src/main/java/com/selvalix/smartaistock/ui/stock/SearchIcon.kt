/*
 * Draws an outlined magnifying-glass icon, sized to 18 dp and tinted with the theme's textSub
 * colour.
 */
package com.selvalix.smartaistock.ui.stock

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvalix.smartaistock.ui.theme.textSub

@Composable
fun SearchIcon() {
    // With a null contentDescription, accessibility services treat the icon as decorative and do
    // not announce it.
    Icon(
        imageVector = Icons.Outlined.Search,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
        tint = textSub
    )
}
