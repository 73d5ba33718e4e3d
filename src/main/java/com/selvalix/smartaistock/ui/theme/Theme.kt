/*
 * Holds the colors, the shared 8 dp corner shape and the text styles that the common components
 * and screens draw with. Each is a top-level value, so every screen that uses one reads the same
 * definition.
 */
package com.selvalix.smartaistock.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

val navy = Color(0xFF1B2A4A)
val blue = Color(0xFF2F6FED)
val errRaw = Color(0xFFD93025)
val muted = Color(0xFFEEF0F3)
val surface = Color.White
val border = Color(0xFFDDE1E6)
val textMain = Color(0xFF1A1D21)
val textSub = Color(0xFF5F6670)
val textMuted = Color(0xFF8A9099)

// Text and background per partner type: inbound, outbound, both.
val inText = Color(0xFF1E62C8)
val inBg = Color(0xFFE6F0FD)
val outText = Color(0xFFC2410C)
val outBg = Color(0xFFFDEDE4)
val aiText = Color(0xFF6B46C1)
val aiBg = Color(0xFFF0EBFB)

/**
 * One shape for fields, buttons, chips and cards, used both for clipping and for drawing
 * backgrounds and borders.
 */
val r8 = RoundedCornerShape(8.dp)

/** Text styles. */
object T {
    val sheetTitle = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Bold)
    val listTitle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    val cardTitle = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    val label = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.Medium)
    // Has the same size and weight as label, but changing one does not change the other.
    val chip = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.Medium)
    val caption = TextStyle(fontSize = 12.sp)
    val meta = TextStyle(fontSize = 12.sp)
}
