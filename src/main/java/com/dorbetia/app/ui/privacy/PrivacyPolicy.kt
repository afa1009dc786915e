/*
 * Loads a language-specific privacy policy text from the app's assets, parses it into headline,
 * paragraph and bullet blocks, and renders those blocks on a scrolling screen. The text flows from
 * rememberPrivacyPolicyText through parsePrivacyBlocks into PrivacyPolicyFormattedBody, which
 * PrivacyPolicyScreen shows above a button that opens the web version chosen by
 * privacyPolicyWebUrl. A separate first-launch dialog treats back presses and outside dismissals
 * as acknowledgement and requests focus for its content once it has composed. Both the web address
 * and the asset path follow isEnglishUi, so switching UI language switches both.
 */
package com.dorbetia.app.ui.privacy

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorbetia.app.R
import com.dorbetia.app.ui.i18n.isEnglishUi
import kotlinx.coroutines.delay

@Composable
fun privacyPolicyWebUrl(): String =
    if (isEnglishUi()) {
        "https://privacy.example/en/privacy/"
    } else {
        "https://privacy.example/privacy/"
    }

/**
 * The path is relative to the assets root, and any language other than English falls back to the
 * zh-CN file.
 */
@Composable
private fun privacyPolicyAssetName(): String =
    if (isEnglishUi()) "privacy/privacy_en.txt" else "privacy/privacy_zh-CN.txt"

@Composable
fun rememberPrivacyPolicyText(): String {
    val context = LocalContext.current
    val assetName = privacyPolicyAssetName()
    // The result is keyed on the asset name, so the file is read again only when the language
    // switches to another asset, not on every recomposition.
    return remember(assetName) {
        // A missing asset or read error becomes null and then an empty string, so the screen
        // renders no policy blocks instead of crashing.
        runCatching {
            context.assets.open(assetName).bufferedReader(Charsets.UTF_8).use { it.readText() }
        }.getOrNull().orEmpty()
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FirstLaunchPrivacyDialog(
    onAcknowledge: () -> Unit,
    onReadFull: () -> Unit,
) {
    val title = stringResource(R.string.privacy_notice_title)
    val focusRequester = remember { FocusRequester() }

    // A system back press counts as acknowledgement, so the dialog cannot be left without calling
    // onAcknowledge.
    BackHandler(onBack = onAcknowledge)

    // Tapping outside the dialog also acknowledges, matching the back handler.
    BasicAlertDialog(
        onDismissRequest = onAcknowledge,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp),
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.extraLarge,
            tonalElevation = 6.dp,
            shadowElevation = 6.dp,
        ) {
            FirstLaunchPrivacyDialogContent(
                focusRequester = focusRequester,
                title = title,
                onReadFull = onReadFull,
                onAcknowledge = onAcknowledge,
            )
        }
    }

    // The requester is remembered, so this effect runs once per entry into composition; the
    // one-millisecond delay lets the dialog content compose and attach the requester before focus
    // is requested.
    LaunchedEffect(focusRequester) {
        delay(1)
        focusRequester.requestFocus()
    }
}

@Composable
fun PrivacyPolicyFormattedBody(
    raw: String,
    modifier: Modifier = Modifier,
) {
    // Parsing is cached per raw string, so recompositions with the same text do not re-split it.
    val blocks = remember(raw) { parsePrivacyBlocks(raw) }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        blocks.forEach { block ->
            when (block) {
                is PrivacyBlock.Headline -> {
                    Text(
                        text = block.text,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                    )
                }
                is PrivacyBlock.Paragraph -> {
                    Text(
                        text = block.text,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                is PrivacyBlock.Bullets -> {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        block.items.forEach { item ->
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.Top,
                            ) {
                                Text(
                                    text = "•",
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                                // The weight makes the item text take the width left beside the
                                // bullet glyph and wrap there.
                                Text(
                                    text = item,
                                    style = MaterialTheme.typography.bodyMedium,
                                    modifier = Modifier.weight(1f),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Only text from the first "·" line onward is parsed. For example, "Intro\n· a\n· b\n\nScope\nWe
 * store: x" gives Bullets [a, b], then Headline "Scope", then Paragraph "We store: x".
 */
fun parsePrivacyBlocks(raw: String): List<PrivacyBlock> {
    val lines = raw.lines()
    val blocks = mutableListOf<PrivacyBlock>()
    var bullets = mutableListOf<String>()
    // Everything before the first bullet line is ignored.
    var skipping = true

    // A copy of the list is stored and a fresh list is started, so later bullets never change a
    // block that has already been emitted.
    fun flushBullets() {
        if (bullets.isNotEmpty()) {
            blocks.add(PrivacyBlock.Bullets(bullets.toList()))
            bullets = mutableListOf()
        }
    }

    for (ln in lines) {
        val t = ln.trim()
        // A blank line ends the current bullet group, so two bullet runs separated by a blank line
        // become two Bullets blocks.
        if (t.isEmpty()) {
            flushBullets()
            continue
        }
        // Before the first bullet, blank lines only flush an empty list, which adds nothing.
        if (skipping) {
            if (t.startsWith("·")) {
                skipping = false
            } else {
                continue
            }
        }
        when {
            t.startsWith("·") -> {
                bullets.add(t.removePrefix("·").trim())
            }
            else -> {
                flushBullets()
                // A line counts as a heading only if it has at most 48 characters and contains no
                // "http", no full-width colon and no ASCII colon. "Data we collect" becomes a
                // Headline, while "Contact: x" becomes a Paragraph.
                val isHeading = t.length <= 48 &&
                    !t.contains("http") &&
                    !t.contains("：") &&
                    !t.contains(":")
                if (isHeading) {
                    blocks.add(PrivacyBlock.Headline(t))
                } else {
                    blocks.add(PrivacyBlock.Paragraph(t))
                }
            }
        }
    }
    // Bullets at the very end of the text have no blank line after them, so they are emitted here.
    flushBullets()
    return blocks
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PrivacyPolicyScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // If the asset could not be read, the body is empty and only the web button appears.
    val body = rememberPrivacyPolicyText()
    val webUrl = privacyPolicyWebUrl()

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(stringResource(R.string.privacy_notice_title))
                },
                navigationIcon = { BackTopBarButton(onBack = onBack) },
            )
        },
    ) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            PrivacyPolicyFormattedBody(body)
            OutlinedButton(
                onClick = {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)))
                },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(stringResource(R.string.privacy_open_web))
            }
        }
    }
}
