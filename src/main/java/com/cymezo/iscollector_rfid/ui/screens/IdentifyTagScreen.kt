/*
 * Shows the tag identification screen inside the app scaffold, with the title and the back action.
 * Its screen state comes from IdentifyTagViewModel, collected with lifecycle awareness and passed
 * down as a State, together with the view model and the context, to IdentifyTagScreenBody. The
 * view model must be initialized with the context before its state is useful. The helpers below
 * render the product description, one candidate row per read tag and a centered message.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.cymezo.iscollector_rfid.R
import com.cymezo.iscollector_rfid.data.local.db.ProductDescriptionEntity
import com.cymezo.iscollector_rfid.ui.components.AppScreenScaffold
import com.cymezo.iscollector_rfid.ui.components.GradientScreenContainer
import com.cymezo.iscollector_rfid.ui.theme.AppPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextPrimary
import com.cymezo.iscollector_rfid.ui.theme.AppTextSecondary
import com.cymezo.iscollector_rfid.ui.viewmodel.IdentifyTagViewModel
import com.cymezo.iscollector_rfid.ui.viewmodel.TagCandidate

/**
 * Tela "Identificar tag".
 *
 * Inicializa o [IdentifyTagViewModel] ao entrar na tela; o [DisposableEffect]
 * dispara [IdentifyTagViewModel.reset] ao sair dela.
 */
@Composable
fun IdentifyTagScreen(
    onBackClick: () -> Unit,
    @Suppress("UNUSED_PARAMETER") onTagClick: (String) -> Unit = {},
) {
    val context = LocalContext.current
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so recompositions
    // reuse the same view model and its state.
    val viewModel: IdentifyTagViewModel = viewModel()
    // Collection pauses while the lifecycle is below STARTED, so a screen in the background
    // receives no state updates.
    val state = viewModel.state.collectAsStateWithLifecycle()

    // The Unit key makes initialize run once when the screen enters composition, not on each
    // recomposition. It runs in a coroutine after the first composition, so the first frame shows
    // the initial state.
    LaunchedEffect(Unit) { viewModel.initialize(context) }
    // With the Unit key, the dispose callback fires only when the screen leaves composition, never
    // between recompositions.
    DisposableEffect(Unit) { IdentifyTagViewModelDisposer(viewModel) }

    AppScreenScaffold(
        title = stringResource(R.string.identify_tag_title),
        onBackClick = onBackClick,
    ) { paddingValues ->
        GradientScreenContainer(
            Modifier
                .padding(paddingValues)
                .fillMaxSize(),
            false,
        ) {
            // Every new state value recomposes the content that reads it.
            IdentifyTagScreenBody(uiState = state, viewModel = viewModel, context = context).Content()
        }
    }
}

/**
 * A null description still renders as an empty line, so the label keeps its layout. Each extra
 * info line, with its spacer, is left out entirely when it is null or blank.
 */
@Composable
internal fun ProductDescriptionBlock(entity: ProductDescriptionEntity) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = stringResource(R.string.identify_tag_product_label),
            style = MaterialTheme.typography.labelMedium,
            color = AppTextSecondary,
        )
        Spacer(Modifier.height(2.dp))
        Text(
            text = entity.description ?: "",
            style = MaterialTheme.typography.bodyMedium,
            color = AppTextPrimary,
            fontWeight = FontWeight.SemiBold,
        )
        // The isNullOrBlank check lets extraInfo1 be passed to Text as a non-null String; a value
        // of only spaces is skipped like null.
        if (!entity.extraInfo1.isNullOrBlank()) {
            Spacer(Modifier.height(4.dp))
            Text(
                text = entity.extraInfo1,
                style = MaterialTheme.typography.bodySmall,
                color = AppTextSecondary,
            )
        }
        if (!entity.extraInfo2.isNullOrBlank()) {
            Spacer(Modifier.height(2.dp))
            Text(
                text = entity.extraInfo2,
                style = MaterialTheme.typography.bodySmall,
                color = AppTextSecondary,
            )
        }
    }
}

/**
 * Selection changes only colour and weight, never layout, so rows keep their positions when the
 * selected candidate changes.
 */
@Composable
internal fun CandidateRow(index: Int, candidate: TagCandidate, selected: Boolean) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 28dp width keeps the EPC column aligned whether the index has one digit or
        // two.
        Text(
            text = "#$index",
            style = MaterialTheme.typography.labelMedium,
            color = if (selected) AppPrimary else AppTextSecondary,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            modifier = Modifier.width(28.dp),
        )
        Text(
            text = candidate.epc,
            style = MaterialTheme.typography.bodySmall,
            color = if (selected) AppTextPrimary else AppTextSecondary,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        Spacer(Modifier.width(8.dp))
        // A null rssiRaw shows as "-"; other values are shown unformatted.
        Text(
            text = candidate.rssiRaw ?: "-",
            style = MaterialTheme.typography.bodySmall,
            color = if (selected) AppPrimary else AppTextSecondary,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
        )
    }
}

/**
 * Centers the given content horizontally across the full width, and each child of the content is
 * centered as well.
 */
@Composable
internal fun CenteredMessage(content: @Composable () -> Unit) {
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) { content() }
    }
}
