/*
 * The app's screen frame: a top bar with the screen title and either a back arrow or the caller's
 * navigation slot (the home menu button), and the body drawn inside the bar's padding.
 */
package com.cymezo.iscollector_rfid.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.ui.theme.AppPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppWhite

/**
 * TopAppBar and its defaults are experimental in Material3, which is why the opt-in is needed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppScreenScaffold(
    title: String,
    onBackClick: (() -> Unit)? = null,
    navigationIcon: @Composable () -> Unit = {},
    content: @Composable (PaddingValues) -> Unit
) {
    // Scaffold hands its inner padding to content. A caller that ignores that PaddingValues draws
    // its body underneath the top bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = title) },
                navigationIcon = {
                    if (onBackClick != null) {
                        // A non-null onBackClick takes priority, and the navigationIcon slot is
                        // then never drawn, even when one was passed.
                        IconButton(onClick = onBackClick) {
                            // The description comes from a string resource, so screen readers
                            // announce it in the app's language.
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
                        }
                    } else {
                        // The default navigationIcon is an empty lambda, so with neither argument
                        // the bar shows only the title.
                        navigationIcon()
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = AppPrimary,
                    titleContentColor = AppWhite,
                    navigationIconContentColor = AppWhite
                )
            )
        },
        content = content
    )
}
