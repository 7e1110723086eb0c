/*
 * Fixed ARGB colour constants for the app palette; both Material colour schemes in the theme are
 * built only from these values.
 */
package com.cymezo.iscollector_rfid.ui.theme

import androidx.compose.ui.graphics.Color

val AppPrimary = Color(0xFF1565C0)
val AppPrimaryDark = Color(0xFF0D47A1)
val AppPrimarySoft = Color(0xFFE3F2FD)

val AppSuccess = Color(0xFF2E7D32)

val AppError = Color(0xFFD32F2F)

val AppWhite = Color(0xFFFFFFFF)
val AppSurface = Color(0xFFFFFFFF)
val AppCard = Color(0xFFFFFFFF)

val AppBorder = Color(0xFFD6DCE5)

val AppBackgroundStart = Color(0xFFF5F7FA)
val AppBackgroundEnd = Color(0xFFE9EEF5)

val AppTextPrimary = Color(0xFF1A2433)
val AppTextSecondary = Color(0xFF5E6B7A)

val AppLink = Color(0xFF1976D2)

val ColorBlackBlue = Color(0xFF0C1520)
