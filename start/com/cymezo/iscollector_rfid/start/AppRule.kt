/*
 * Runs the app as the start command and the tests see it: MainActivity launched under Robolectric
 * against the inventory-service replacement (stubs/server, restarted with its seed for each run on
 * one loopback port, which the app reads from the iscollector.baseUrl property), with the handheld
 * vendor set through ShadowBuild and the tags in range written to the file that the reader
 * stand-ins read (uhf.tags.file). Steps act on the screen as a person would, and screen() gives the
 * text it shows.
 */
package com.cymezo.iscollector_rfid.start

import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import com.cymezo.iscollector_rfid.MainActivity
import com.cymezo.iscollector_rfid.data.local.SessionDataStore
import com.cymezo.iscollector_rfid.data.local.db.AppDatabase
import com.cymezo.iscollector_rfid.data.uhf.trigger.RfidTrigger
import java.io.File
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.shadows.ShadowBuild
import stubs.server.InventoryServiceStub

class AppRule(private val vendor: String = "chainway", private val tags: String = "") : TestRule {
    val compose = createAndroidComposeRule<MainActivity>()

    override fun apply(base: Statement, description: Description): Statement {
        val launched = compose.apply(base, description)
        return object : Statement() {
            override fun evaluate() {
                setUp()
                launched.evaluate()
            }
        }
    }

    private fun setUp() {
        server?.stop()
        server = InventoryServiceStub(File(System.getProperty("stubs.dir", "stubs"), "server/seed.json"))
        val url = server!!.start(port)
        port = url.substringAfterLast(':').trimEnd('/').toInt()
        System.setProperty("iscollector.baseUrl", url)
        setVendor(vendor)
        setTags(tags)
        // Room's and DataStore's instances outlive a test under Robolectric: start empty.
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        thread { AppDatabase.getInstance(context).clearAllTables() }.join()
        runBlocking { SessionDataStore(context).clearSession() }
    }

    /** Stops the server replacement, as when the network is down; the next test starts it again. */
    fun stopServer() = server?.stop()

    /** The tags in range, one a line: EPC [TID] RSSI-dBm. */
    fun setTags(lines: String) {
        val file = File.createTempFile("tags", ".txt").apply { deleteOnExit() }
        file.writeText(lines.trim().lines().joinToString("\n") { it.trim() })
        System.setProperty("uhf.tags.file", file.absolutePath)
    }

    /** Taps, types, presses the trigger key or goes back; see README.md for the forms. */
    fun step(step: String) {
        val (verb, arg) = step.trim().split(":", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        when (verb) {
            "tap" -> {
                val shows = hasText(arg) or hasContentDescription(arg)
                // A lazy list composes only what is in view: scroll a list to the element first, as a person would.
                if (compose.onAllNodes(shows).fetchSemanticsNodes().isEmpty()) {
                    for (list in compose.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes()) {
                        runCatching { compose.onNode(SemanticsMatcher("node ${list.id}") { it.id == list.id }).performScrollToNode(shows) }
                    }
                }
                val nodes = compose.onAllNodes(shows).fetchSemanticsNodes()
                check(nodes.isNotEmpty()) { "nothing shows \"$arg\"" }
                // Found again through its matcher at each action: an animated element's node may be
                // replaced by a new one between the search and the tap.
                val clickable = shows and SemanticsMatcher.keyIsDefined(SemanticsActions.OnClick)
                val target = compose.onAllNodes(if (nodes.any { SemanticsActions.OnClick in it.config }) clickable else shows)[0]
                runCatching { target.performScrollTo() }
                // The element's own click action: a tap on its centre may land on what lies over it.
                // A disabled element takes no tap.
                val node = target.fetchSemanticsNode()
                if (SemanticsProperties.Disabled in node.config) Unit
                else if (SemanticsActions.OnClick in node.config) target.performSemanticsAction(SemanticsActions.OnClick)
                else target.performClick()
            }
            "type" -> {
                val (label, text) = arg.split("=", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
                compose.onAllNodes(hasSetTextAction() and (hasText(label) or hasContentDescription(label)))[0]
                    .performTextReplacement(text)
            }
            // Held while the app settles, as a person's press is.
            "trigger" -> { key(KeyEvent.ACTION_DOWN); settle(); key(KeyEvent.ACTION_UP) }
            "press" -> key(KeyEvent.ACTION_DOWN)
            "release" -> key(KeyEvent.ACTION_UP)
            "back" -> compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
            "wait" -> settle(arg.toLongOrNull() ?: 1000)
            else -> error("unknown step \"$step\"")
        }
        settle()
    }

    private fun key(action: Int) = compose.runOnUiThread {
        compose.activity.dispatchKeyEvent(KeyEvent(action, RfidTrigger.TRIGGER_KEY_CODES.first()))
    }

    /** Lets the app's network, database and reader work finish and the screen catch up. */
    fun settle(millis: Long = 600) {
        val end = System.currentTimeMillis() + millis
        do {
            Thread.sleep(50)
            compose.waitForIdle()
        } while (System.currentTimeMillis() < end)
    }

    /**
     * The text on screen, dialogs included, one element a line; "*" marks what can be tapped.
     * What lies beside the window (a closed drawer) is left out; what lies below it is kept.
     */
    fun screen(): String = buildString {
        for (root in compose.onAllNodes(isRoot()).fetchSemanticsNodes()) {
            appendNode(root, 0, root.size.width)
        }
    }

    private fun StringBuilder.appendNode(node: SemanticsNode, depth: Int, width: Int) {
        val left = node.positionInWindow.x
        if (left + node.size.width <= 0f || left >= width) return
        val texts = (node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text?.let { "[$it]" }))
            .filter { it.isNotBlank() }
        var next = depth
        if (texts.isNotEmpty()) {
            val mark = if (SemanticsActions.OnClick in node.config) "* " else "  "
            append("  ".repeat(depth)).append(mark).append(texts.joinToString(" | ")).append('\n')
            next = depth + 1
        }
        node.children.forEach { appendNode(it, next, width) }
    }

    companion object {
        /** The running server replacement, for tests to read what the app sent. */
        var server: InventoryServiceStub? = null
            private set
        private var port = 0

        /** A handheld of the given vendor (chainway, urovo) or a plain phone (none). */
        fun setVendor(vendor: String) {
            val (maker, model) = when (vendor) {
                "chainway" -> "Chainway" to "C72"
                "urovo" -> "UROVO" to "DT50"
                else -> "Google" to "Pixel 8"
            }
            ShadowBuild.setManufacturer(maker)
            ShadowBuild.setBrand(maker)
            ShadowBuild.setModel(model)
            ShadowBuild.setDevice(model.lowercase())
            ShadowBuild.setProduct(model.lowercase())
            ShadowBuild.setHardware("qcom")
            // Build.FINGERPRINT stays "robolectric": androidx.test tells the host by it.
        }
    }
}
