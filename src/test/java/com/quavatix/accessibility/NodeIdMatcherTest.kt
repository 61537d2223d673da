/*
 * Robolectric tests check that NodeIdMatcher rules built from JSON test accessibility node flags
 * one to one. flags pairs each rule key with a setter for the matching AccessibilityNodeInfo
 * property, in insertion order. matches builds a matcher from a rule and applies it with the same
 * NodeInfo wrapper for both arguments. The first test sets one flag at a time and checks every key
 * against that node with true and with false. The second test covers the mustBeVisible and
 * mustBeInvisible keys.
 */
package com.quavatix.accessibility

import android.app.Application
import android.view.accessibility.AccessibilityNodeInfo
import com.quavatix.accessibility.genericrules.json.NodeIdMatcher
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NodeIdMatcherTest {

    /**
     * The key isVisible sets isVisibleToUser. The tests rely on a fresh node having all 22 of
     * these properties false, so setting one leaves only that one true.
     */
    private val flags = linkedMapOf<String, (AccessibilityNodeInfo) -> Unit>(
        "isVisible" to { it.isVisibleToUser = true },
        "isCheckable" to { it.isCheckable = true },
        "isChecked" to { it.isChecked = true },
        "isFocusable" to { it.isFocusable = true },
        "isFocused" to { it.isFocused = true },
        "isAccessibilityFocused" to { it.isAccessibilityFocused = true },
        "isSelected" to { it.isSelected = true },
        "isClickable" to { it.isClickable = true },
        "isLongClickable" to { it.isLongClickable = true },
        "isEnabled" to { it.isEnabled = true },
        "isPassword" to { it.isPassword = true },
        "isScrollable" to { it.isScrollable = true },
        "isEditable" to { it.isEditable = true },
        "isContentInvalid" to { it.isContentInvalid = true },
        "isContextClickable" to { it.isContextClickable = true },
        "isMultiLine" to { it.isMultiLine = true },
        "isDismissable" to { it.isDismissable = true },
        "isImportantForAccessibility" to { it.isImportantForAccessibility = true },
        "isScreenReaderFocusable" to { it.isScreenReaderFocusable = true },
        "isShowingHintText" to { it.isShowingHintText = true },
        "isHeading" to { it.isHeading = true },
        "isTextEntryKey" to { it.isTextEntryKey = true },
    )

    private fun matches(rule: JSONObject, node: AccessibilityNodeInfo) =
        NodeIdMatcher.fromJson(rule).matches(NodeInfo(node), NodeInfo(node))

    @Test
    fun eachFlagMatchesItsOwnNodeProperty() {
        for ((flag, set) in flags) {
            val node = AccessibilityNodeInfo()
            set(node)
            for (ruleFlag in flags.keys) {
                // Worked count: 22 nodes times 22 keys times two values gives 968 checks. A key
                // set to true matches only the node with that flag, and false matches every other
                // node.
                assertEquals("$ruleFlag:true on a node with only $flag", ruleFlag == flag, matches(JSONObject().put(ruleFlag, true), node))
                assertEquals("$ruleFlag:false on a node with only $flag", ruleFlag != flag, matches(JSONObject().put(ruleFlag, false), node))
            }
        }
    }

    @Test
    fun mustBeVisibleAndMustBeInvisible() {
        // Both keys read isVisibleToUser: mustBeVisible passes only the visible node, and
        // mustBeInvisible passes only the hidden one.
        val visible = AccessibilityNodeInfo().apply { isVisibleToUser = true }
        val hidden = AccessibilityNodeInfo()
        assertEquals(true, matches(JSONObject().put("mustBeVisible", true), visible))
        assertEquals(false, matches(JSONObject().put("mustBeVisible", true), hidden))
        assertEquals(false, matches(JSONObject().put("mustBeInvisible", true), visible))
        assertEquals(true, matches(JSONObject().put("mustBeInvisible", true), hidden))
    }
}
