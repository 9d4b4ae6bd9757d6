/*
 * Builds the AI part of the settings screen from SettingsUiState. Two chip groups choose the model
 * and the analysis mode, a masked text field edits the key, and a status line with a verify button
 * reports the check. It holds no state of its own: every change goes out through a callback and
 * comes back as a new state. Whether the key is visible is owned by the caller through
 * isApiKeyRevealed. The elements are emitted one after another, so the parent layout decides how
 * they stack.
 */
package com.talberel.ui.screens.settings

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentPaste
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.talberel.R
import com.talberel.domain.enums.AnalysisMode
import com.talberel.domain.enums.OpenAIModel

/**
 * Model, analysis mode and the OpenAI key with its verification status.
 */
@Composable
internal fun AiFeaturesContent(
    state: SettingsUiState,
    isApiKeyRevealed: Boolean,
    onRevealApiKeyToggle: () -> Unit,
    onOpenAIModelChanged: (OpenAIModel) -> Unit,
    onAnalysisModeChanged: (AnalysisMode) -> Unit,
    onApiKeyChanged: (String) -> Unit,
    onPasteApiKey: () -> Unit,
    onVerifyApiKey: () -> Unit,
) {
    val settings = state.settings
    Text(
        stringResource(R.string.settings_ai_description),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    // Every enum constant becomes a chip. The when has no else branch, so adding a model to
    // OpenAIModel will not compile until it gets a label here.
    SettingsChoiceChips(
        title = stringResource(R.string.settings_ai_openai_model),
        options = OpenAIModel.values().toList(),
        selected = settings.openAIModel,
        labelRes = { model ->
            when (model) {
                OpenAIModel.GPT_4O -> R.string.settings_ai_model_gpt4o
                OpenAIModel.GPT_4_1 -> R.string.settings_ai_model_gpt41
            }
        },
        onSelected = onOpenAIModelChanged,
    )
    // Uses the same exhaustive mapping for the three analysis modes.
    SettingsChoiceChips(
        title = stringResource(R.string.settings_ai_analysis_mode_description),
        options = AnalysisMode.values().toList(),
        selected = settings.analysisMode,
        labelRes = { mode ->
            when (mode) {
                AnalysisMode.AUTO -> R.string.settings_analysis_mode_auto
                AnalysisMode.AI_ONLY -> R.string.settings_analysis_mode_ai_only
                AnalysisMode.OFFLINE_ONLY -> R.string.settings_analysis_mode_offline_only
            }
        },
        onSelected = onAnalysisModeChanged,
    )
    // A null key shows as an empty field. Each keystroke goes straight to onApiKeyChanged, and the
    // text is masked unless isApiKeyRevealed is true.
    OutlinedTextField(
        value = settings.apiKey ?: "",
        onValueChange = onApiKeyChanged,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.settings_ai_api_key)) },
        placeholder = { Text(stringResource(R.string.settings_ai_api_key_placeholder)) },
        singleLine = true,
        visualTransformation = if (isApiKeyRevealed) VisualTransformation.None else PasswordVisualTransformation(),
        trailingIcon = {
            Row {
                // The icon shows the action a tap will take: the crossed eye while the key is
                // visible and the open eye while it is hidden, each with a matching spoken label.
                IconButton(onClick = onRevealApiKeyToggle) {
                    Icon(
                        if (isApiKeyRevealed) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
                        contentDescription = stringResource(
                            if (isApiKeyRevealed) R.string.settings_ai_hide_key_accessibility
                            else R.string.settings_ai_show_key_accessibility
                        ),
                    )
                }
                IconButton(onClick = onPasteApiKey) {
                    Icon(
                        Icons.Outlined.ContentPaste,
                        contentDescription = stringResource(R.string.settings_ai_paste_button_accessibility),
                    )
                }
            }
        },
    )
    // Each status has its own text, and only INVALID is drawn in the error colour.
    Text(
        stringResource(
            when (state.apiKeyStatus) {
                ApiKeyStatus.PENDING -> R.string.settings_ai_status_pending
                ApiKeyStatus.VERIFIED -> R.string.settings_ai_status_verified
                ApiKeyStatus.INVALID -> R.string.settings_ai_status_invalid
            }
        ),
        style = MaterialTheme.typography.bodyMedium,
        color = if (state.apiKeyStatus == ApiKeyStatus.INVALID) {
            MaterialTheme.colorScheme.error
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant
        },
    )
    // While a check runs, the spinner replaces the button, so verification cannot be started
    // twice. The spinner gets its spoken label through semantics.
    if (state.isVerifyingApiKey) {
        val verifying = stringResource(R.string.settings_ai_verifying_accessibility)
        CircularProgressIndicator(modifier = Modifier.size(24.dp).semantics { contentDescription = verifying })
    } else {
        // After a successful check the button reads verify again instead of verify key.
        Button(onClick = onVerifyApiKey) {
            Text(
                stringResource(
                    if (state.apiKeyStatus == ApiKeyStatus.VERIFIED) R.string.settings_ai_verify_again
                    else R.string.settings_ai_verify_key
                )
            )
        }
    }
    Text(
        stringResource(R.string.settings_ai_verify_key_message),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
