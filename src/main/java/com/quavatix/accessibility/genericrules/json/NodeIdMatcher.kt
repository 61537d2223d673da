/*
 * Describes the criteria an accessibility node must meet, fills them from a JSON object in
 * fromJson, and tests a node against them in matches. Every criterion starts switched off (empty
 * string, NaN, null, false, or an alignment of Alignment.NONE), and only criteria that are set are
 * checked. Checks run one after another and the first failing check returns false, so a matcher
 * with nothing set accepts every node. Alignment checks compare the node with a caller-supplied
 * reference node, and the bounds checks compare it with the root reached by walking parents. The
 * level, relationship, instance, order and reportNoMatch fields are filled by fromJson but are not
 * read by matches.
 */
package com.quavatix.accessibility.genericrules.json

import com.quavatix.accessibility.NodeInfo
import java.util.regex.Pattern
import org.json.JSONException
import org.json.JSONObject

class NodeIdMatcher {
    /**
     * An empty value disables the check; when it is set, a node whose value is null never matches.
     */
    var className = ""  // Exact match only
    var viewId = ""  // Exact match only
    /**
     * Each non-empty pattern is applied with Matcher.find, so it may match any substring; add ^
     * and $ to require the whole value, e.g. "OK" matches "Press OK" but "^OK$" does not.
     */
    var textPattern = ""  // Regex
    var contentDescriptionPattern = ""  // Regex
    var paneTitlePattern = ""  // Regex
    var hintTextPattern = ""  // Regex
    var stateDescriptionPattern = ""  // Regex
    var tooltipTextPattern = ""  // Regex
    /**
     * matches never reads the fields from here down to orderBy; they are only stored for other
     * code to use.
     */
    var maxLevels = 0
    var minLevels = 0
    var relationship = Relationship.DESCENDANT
    /**
     * A bit mask built from Alignment values; a value equal to Alignment.NONE.value disables the
     * check, otherwise any bit shared with the computed relation is enough to pass.
     */
    var horizAlignment = 0
    var vertAlignment = 0
    var reportNoMatch = false
    var startInstance = 0  // Start at 0
    var endInstance = -1
    var orderBy = OrderBy.TREE
    /**
     * Fractions of the root's width or height (0.0 at the left or top edge, 1.0 at the right or
     * bottom edge); NaN disables each limit on its own.
     */
    var boundsLeft = Double.NaN
    var boundsTop = Double.NaN
    var boundsRight = Double.NaN
    var boundsBottom = Double.NaN
    /**
     * Limits on the node's width divided by its height; NaN disables each limit.
     */
    var minAspect = Double.NaN
    var maxAspect = Double.NaN
    /**
     * null means the property is not checked; true or false must be equal to the node's property
     * of the same name (visible: the node is not hidden by itself or a parent).
     */
    var visible: Boolean? = null
    var checkable: Boolean? = null
    var checked: Boolean? = null
    var focusable: Boolean? = null
    var focused: Boolean? = null
    var accessibilityFocused: Boolean? = null
    var selected: Boolean? = null
    var clickable: Boolean? = null
    var longClickable: Boolean? = null
    var enabled: Boolean? = null
    var password: Boolean? = null
    var scrollable: Boolean? = null
    var editable: Boolean? = null
    var contentInvalid: Boolean? = null
    var contextClickable: Boolean? = null
    var multiLine: Boolean? = null
    var dismissable: Boolean? = null
    var importantForAccessibility: Boolean? = null
    var screenReaderFocusable: Boolean? = null
    var showingHintText: Boolean? = null
    var heading: Boolean? = null
    var textEntryKey: Boolean? = null
    /**
     * Both are tested against isHiddenByParent, so setting both to true makes every node fail.
     */
    var mustBeVisible = false
    var mustBeInvisible = false

    /**
     * Runs the checks in the order below and returns false at the first one that fails;
     * referenceNode is only used by the two alignment checks.
     */
    fun matches(node: NodeInfo, referenceNode: NodeInfo): Boolean {
        if (mustBeVisible && node.isHiddenByParent) return false
        if (mustBeInvisible && !node.isHiddenByParent) return false
        if (className.isNotEmpty() && !matchesExactly(className, node.className)) return false
        if (viewId.isNotEmpty() && !matchesExactly(viewId, node.viewIdResourceName)) return false
        if (textPattern.isNotEmpty() && !matchesPattern(textPattern, node.text)) return false
        if (contentDescriptionPattern.isNotEmpty() && !matchesPattern(contentDescriptionPattern, node.contentDescription)) return false
        if (paneTitlePattern.isNotEmpty() && !matchesPattern(paneTitlePattern, node.paneTitle)) return false
        if (hintTextPattern.isNotEmpty() && !matchesPattern(hintTextPattern, node.hintText)) return false
        if (stateDescriptionPattern.isNotEmpty() && !matchesPattern(stateDescriptionPattern, node.stateDescription)) return false
        if (tooltipTextPattern.isNotEmpty() && !matchesPattern(tooltipTextPattern, node.tooltipText)) return false
        // Horizontal alignment uses the left and right edges of both nodes, vertical alignment
        // their top and bottom edges, each through alignmentMatches.
        if (horizAlignment != Alignment.NONE.value) {
            val nodeBounds = node.getBounds()
            val referenceBounds = referenceNode.getBounds()
            if (!alignmentMatches(horizAlignment, nodeBounds.left, nodeBounds.right, referenceBounds.left, referenceBounds.right)) return false
        }
        if (vertAlignment != Alignment.NONE.value) {
            val nodeBounds = node.getBounds()
            val referenceBounds = referenceNode.getBounds()
            if (!alignmentMatches(vertAlignment, nodeBounds.top, nodeBounds.bottom, referenceBounds.top, referenceBounds.bottom)) return false
        }
        if (!minAspect.isNaN() || !maxAspect.isNaN()) {
            val bounds = node.getBounds()
            // Width over height as doubles, e.g. a 200x100 box gives 2.0; a zero height gives
            // Infinity, or NaN when the width is also zero, and NaN fails neither limit.
            val aspect = (bounds.right.toDouble() - bounds.left) / (bounds.bottom.toDouble() - bounds.top)
            if (!minAspect.isNaN() && aspect < minAspect) return false
            if (!maxAspect.isNaN() && aspect > maxAspect) return false
        }
        if (!boundsLeft.isNaN() || !boundsTop.isNaN() || !boundsRight.isNaN() || !boundsBottom.isNaN()) {
            val boundsScreen = node.getBounds()
            // Climbs parents until none is left; that root's bounds serve as the window against
            // which the node's edges are measured.
            var root = node
            while (root.getParent() != null) root = root.getParent()!!
            val boundsWindow = root.getBounds()
            val windowWidth = (boundsWindow.right - boundsWindow.left).toDouble()
            val windowHeight = (boundsWindow.bottom - boundsWindow.top).toDouble()
            // Example: root spans 0..1000 horizontally and the node's left edge is 250, giving
            // 0.25, which fails when boundsLeft is 0.3 and passes when it is 0.2.
            if (!boundsLeft.isNaN() && (boundsScreen.left.toDouble() - boundsWindow.left) / windowWidth < boundsLeft) return false
            if (!boundsRight.isNaN() && (boundsScreen.right.toDouble() - boundsWindow.left) / windowWidth > boundsRight) return false
            if (!boundsTop.isNaN() && (boundsScreen.top.toDouble() - boundsWindow.top) / windowHeight < boundsTop) return false
            if (!boundsBottom.isNaN() && (boundsScreen.bottom.toDouble() - boundsWindow.top) / windowHeight > boundsBottom) return false
        }
        // visible is compared with the inverse flag, so visible = true needs isHiddenByParent to
        // be false.
        if (visible != null && visible!! == node.isHiddenByParent) return false
        // The remaining flags must equal the node's property of the same name; null skips the
        // check.
        if (checkable != null && checkable!! != node.isCheckable) return false
        if (checked != null && checked!! != node.isChecked) return false
        if (focusable != null && focusable!! != node.isFocusable) return false
        if (focused != null && focused!! != node.isFocused) return false
        if (accessibilityFocused != null && accessibilityFocused!! != node.isAccessibilityFocused) return false
        if (selected != null && selected!! != node.isSelected) return false
        if (clickable != null && clickable!! != node.isClickable) return false
        if (longClickable != null && longClickable!! != node.isLongClickable) return false
        if (enabled != null && enabled!! != node.isEnabled) return false
        if (password != null && password!! != node.isPassword) return false
        if (scrollable != null && scrollable!! != node.isScrollable) return false
        if (editable != null && editable!! != node.isEditable) return false
        if (contentInvalid != null && contentInvalid!! != node.isContentInvalid) return false
        if (contextClickable != null && contextClickable!! != node.isContextClickable) return false
        if (multiLine != null && multiLine!! != node.isMultiLine) return false
        if (dismissable != null && dismissable!! != node.isDismissable) return false
        if (importantForAccessibility != null && importantForAccessibility!! != node.isImportantForAccessibility) return false
        if (screenReaderFocusable != null && screenReaderFocusable!! != node.isScreenReaderFocusable) return false
        if (showingHintText != null && showingHintText!! != node.isShowingHintText) return false
        if (heading != null && heading!! != node.isHeading) return false
        if (textEntryKey != null && textEntryKey!! != node.isTextEntryKey) return false
        return true
    }

    /**
     * Works on one axis: it sets a bit for each relation the node's span has to the reference
     * span, then passes if any bit is also set in the requested alignment.
     */
    private fun alignmentMatches(
        alignment: Int,
        nodeStartVal: Int,
        nodeEndVal: Int,
        refStartVal: Int,
        refEndVal: Int
    ): Boolean {
        // We don't allow zero-dimension boxes to be compared - they never match
        if ((nodeStartVal >= nodeEndVal) || (refStartVal >= refEndVal)) return false

        // Calculate the alignment
        var moveAndResizeAlignment = 0
        // Several bits can be set at once, e.g. node 0..100 against ref 0..100 sets
        // ALIGNED_AT_START, ALIGNED_AT_END and EXACT, while node 10..50 against ref 0..100 sets
        // only CONTAINED.
        if (nodeStartVal == refStartVal) moveAndResizeAlignment = moveAndResizeAlignment or Alignment.ALIGNED_AT_START.value
        if (nodeEndVal == refEndVal) moveAndResizeAlignment = moveAndResizeAlignment or Alignment.ALIGNED_AT_END.value
        if (nodeStartVal == refStartVal && nodeEndVal == refEndVal) moveAndResizeAlignment = moveAndResizeAlignment or Alignment.EXACT.value
        if (nodeStartVal > refStartVal && nodeEndVal < refEndVal) moveAndResizeAlignment = moveAndResizeAlignment or Alignment.CONTAINED.value
        if (nodeStartVal < refStartVal && nodeEndVal > refEndVal) moveAndResizeAlignment = moveAndResizeAlignment or Alignment.OVERLAPPED.value
        if (nodeStartVal < refStartVal && nodeEndVal > refStartVal) moveAndResizeAlignment = moveAndResizeAlignment or Alignment.INTERSECTED_TO_START.value
        if (nodeStartVal < refEndVal && nodeEndVal > refEndVal) moveAndResizeAlignment = moveAndResizeAlignment or Alignment.INTERSECTED_TO_END.value
        // Touching edges count as butting, not as BEFORE or AFTER; e.g. node 0..20 against ref
        // 20..40 sets BUTT_TO_START only.
        if (nodeEndVal == refStartVal) moveAndResizeAlignment = moveAndResizeAlignment or Alignment.BUTT_TO_START.value
        if (nodeStartVal == refEndVal) moveAndResizeAlignment = moveAndResizeAlignment or Alignment.BUTT_TO_END.value
        // BEFORE needs a gap, e.g. node 0..10 against ref 20..30.
        if (nodeStartVal < refStartVal && nodeEndVal < refStartVal) moveAndResizeAlignment = moveAndResizeAlignment or Alignment.BEFORE.value
        if (nodeEndVal > refEndVal && nodeStartVal > refEndVal) moveAndResizeAlignment = moveAndResizeAlignment or Alignment.AFTER.value
        // The infix and binds tighter than !=, so this tests (alignment and mask) != 0.
        return alignment and moveAndResizeAlignment != 0
    }

    /**
     * Fails when the node value is null; otherwise compares the full strings, case-sensitively.
     */
    private fun matchesExactly(ruleString: String, charSequence: CharSequence?): Boolean {
        val nodeString = charSequence?.toString()
        return (nodeString != null && nodeString == ruleString)
    }

    /**
     * A null node value fails even if the pattern could match an empty string.
     */
    private fun matchesPattern(patternString: String, charSequence: CharSequence?): Boolean {
        val nodeString = charSequence?.toString() ?: return false
        try {
            // The pattern is compiled again on every call.
            val pattern = Pattern.compile(patternString)
            val matcher = pattern.matcher(nodeString)
            return matcher.find()
        } catch (exception: Exception) {
            return false
        }
    }

    companion object NodeIdMatcherFactory {
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): NodeIdMatcher {
            // Starts from a default matcher and overwrites only the fields whose keys are present,
            // so any field can be left out of the JSON.
            val nodeIdMatcher = NodeIdMatcher()

            // The opt getters fall back to the field's current default when the key is missing or
            // cannot be converted.
            nodeIdMatcher.className = json.optString("className", nodeIdMatcher.className)
            nodeIdMatcher.viewId = json.optString("viewId", nodeIdMatcher.viewId)
            nodeIdMatcher.mustBeVisible = json.optBoolean("mustBeVisible", nodeIdMatcher.mustBeVisible)
            nodeIdMatcher.mustBeInvisible = json.optBoolean("mustBeInvisible", nodeIdMatcher.mustBeInvisible)
            nodeIdMatcher.textPattern = json.optString("textPattern", nodeIdMatcher.textPattern)
            nodeIdMatcher.contentDescriptionPattern = json.optString("contentDescriptionPattern", nodeIdMatcher.contentDescriptionPattern)
            nodeIdMatcher.paneTitlePattern = json.optString("paneTitlePattern", nodeIdMatcher.paneTitlePattern)
            nodeIdMatcher.hintTextPattern = json.optString("hintTextPattern", nodeIdMatcher.hintTextPattern)
            nodeIdMatcher.stateDescriptionPattern = json.optString("stateDescriptionPattern", nodeIdMatcher.stateDescriptionPattern)
            nodeIdMatcher.tooltipTextPattern = json.optString("tooltipTextPattern", nodeIdMatcher.tooltipTextPattern)
            nodeIdMatcher.maxLevels = json.optInt("maxLevels", nodeIdMatcher.maxLevels)
            nodeIdMatcher.minLevels = json.optInt("minLevels", nodeIdMatcher.minLevels)
            // The relationship and alignment names are turned into values by their own parsers,
            // which decide how unknown names are handled.
            if (json.has("relationship")) {
                val relationshipString = json.getString("relationship")
                nodeIdMatcher.relationship = Relationship.Factory.fromName(relationshipString)
            }
            if (json.has("horizAlignment")) {
                val alignmentString = json.getString("horizAlignment")
                nodeIdMatcher.horizAlignment = Alignment.AlignmentParser.fromName(alignmentString)
            }
            if (json.has("vertAlignment")) {
                val alignmentString = json.getString("vertAlignment")
                nodeIdMatcher.vertAlignment = Alignment.AlignmentParser.fromName(alignmentString)
            }
            nodeIdMatcher.reportNoMatch = json.optBoolean("reportNoMatch", nodeIdMatcher.reportNoMatch)
            nodeIdMatcher.startInstance = json.optInt("startInstance", nodeIdMatcher.startInstance)
            nodeIdMatcher.endInstance = json.optInt("endInstance", nodeIdMatcher.endInstance)
            // An orderBy name other than "SCREEN" or "TREE" makes OrderBy's parser throw
            // JSONException, which escapes fromJson.
            if (json.has("orderBy")) {
                val orderByString = json.getString("orderBy")
                nodeIdMatcher.orderBy = OrderBy.OrderByParser.fromName(orderByString)
            }
            // A missing bounds or aspect key leaves NaN, so that limit stays disabled.
            nodeIdMatcher.boundsLeft = json.optDouble("boundsLeft", nodeIdMatcher.boundsLeft)
            nodeIdMatcher.boundsTop = json.optDouble("boundsTop", nodeIdMatcher.boundsTop)
            nodeIdMatcher.boundsRight = json.optDouble("boundsRight", nodeIdMatcher.boundsRight)
            nodeIdMatcher.boundsBottom = json.optDouble("boundsBottom", nodeIdMatcher.boundsBottom)
            nodeIdMatcher.minAspect = json.optDouble("minAspect", nodeIdMatcher.minAspect)
            nodeIdMatcher.maxAspect = json.optDouble("maxAspect", nodeIdMatcher.maxAspect)
            // The tri-state flags are set only when their "is"-prefixed key is present; getBoolean
            // throws JSONException for a value that is neither a boolean nor the string "true" or
            // "false".
            if (json.has("isVisible")) {
                nodeIdMatcher.visible = json.getBoolean("isVisible")
            }
            if (json.has("isCheckable")) {
                nodeIdMatcher.checkable = json.getBoolean("isCheckable")
            }
            if (json.has("isChecked")) {
                nodeIdMatcher.checked = json.getBoolean("isChecked")
            }
            if (json.has("isFocusable")) {
                nodeIdMatcher.focusable = json.getBoolean("isFocusable")
            }
            if (json.has("isFocused")) {
                nodeIdMatcher.focused = json.getBoolean("isFocused")
            }
            if (json.has("isAccessibilityFocused")) {
                nodeIdMatcher.accessibilityFocused = json.getBoolean("isAccessibilityFocused")
            }
            if (json.has("isSelected")) {
                nodeIdMatcher.selected = json.getBoolean("isSelected")
            }
            if (json.has("isClickable")) {
                nodeIdMatcher.clickable = json.getBoolean("isClickable")
            }
            if (json.has("isLongClickable")) {
                nodeIdMatcher.longClickable = json.getBoolean("isLongClickable")
            }
            if (json.has("isEnabled")) {
                nodeIdMatcher.enabled = json.getBoolean("isEnabled")
            }
            if (json.has("isPassword")) {
                nodeIdMatcher.password = json.getBoolean("isPassword")
            }
            if (json.has("isScrollable")) {
                nodeIdMatcher.scrollable = json.getBoolean("isScrollable")
            }
            if (json.has("isEditable")) {
                nodeIdMatcher.editable = json.getBoolean("isEditable")
            }
            if (json.has("isContentInvalid")) {
                nodeIdMatcher.contentInvalid = json.getBoolean("isContentInvalid")
            }
            if (json.has("isContextClickable")) {
                nodeIdMatcher.contextClickable = json.getBoolean("isContextClickable")
            }
            if (json.has("isMultiLine")) {
                nodeIdMatcher.multiLine = json.getBoolean("isMultiLine")
            }
            if (json.has("isDismissable")) {
                nodeIdMatcher.dismissable = json.getBoolean("isDismissable")
            }
            if (json.has("isImportantForAccessibility")) {
                nodeIdMatcher.importantForAccessibility = json.getBoolean("isImportantForAccessibility")
            }
            if (json.has("isScreenReaderFocusable")) {
                nodeIdMatcher.screenReaderFocusable = json.getBoolean("isScreenReaderFocusable")
            }
            if (json.has("isShowingHintText")) {
                nodeIdMatcher.showingHintText = json.getBoolean("isShowingHintText")
            }
            if (json.has("isHeading")) {
                nodeIdMatcher.heading = json.getBoolean("isHeading")
            }
            if (json.has("isTextEntryKey")) {
                nodeIdMatcher.textEntryKey = json.getBoolean("isTextEntryKey")
            }

            return nodeIdMatcher
        }
    }
}
