/*
 * Builds a light and a dark Material 3 colour scheme from the app palette. It wraps composable
 * content in a MaterialTheme that picks one scheme by the dark-mode flag and pairs it with the
 * shared Typography.
 */
package com.cymezo.iscollector_rfid.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Keeps the same primary, secondary, tertiary, error and outline colours as the light scheme. Only
 * background and surface switch to the near-black blue, with white text on them.
 */
private val DarkColorScheme = darkColorScheme(
    primary = AppPrimary,
    onPrimary = AppWhite,

    secondary = AppPrimaryDark,
    onSecondary = AppWhite,

    tertiary = AppSuccess,
    onTertiary = AppWhite,

    background = ColorBlackBlue,
    onBackground = AppWhite,

    surface = ColorBlackBlue,
    onSurface = AppWhite,

    error = AppError,
    onError = AppWhite,

    outline = AppBorder
)

/**
 * Background uses the lighter of the two background tones, while surface stays white. Text on both
 * uses the dark primary text colour.
 */
private val LightColorScheme = lightColorScheme(
    primary = AppPrimary,
    onPrimary = AppWhite,

    secondary = AppPrimaryDark,
    onSecondary = AppWhite,

    tertiary = AppSuccess,
    onTertiary = AppWhite,

    background = AppBackgroundStart,
    onBackground = AppTextPrimary,

    surface = AppSurface,
    onSurface = AppTextPrimary,

    error = AppError,
    onError = AppWhite,

    outline = AppBorder
)

@Composable
fun IscollectorrfidTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // darkTheme defaults to the system setting, so a caller passes it only to force one mode.
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme,
        typography = Typography,
        content = content
    )
}
