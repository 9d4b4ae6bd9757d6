package com.talberel.ui.screens.settings

/** Verification state of the API key. */
enum class ApiKeyStatus { PENDING, VERIFIED, INVALID }
