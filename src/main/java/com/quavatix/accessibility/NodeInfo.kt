package com.quavatix.accessibility

import android.graphics.Rect
import android.os.Build
import android.view.accessibility.AccessibilityNodeInfo

/**
 * A node of the accessibility tree as the rules see it. Properties that the running Android
 * version does not have read as null or false.
 */
class NodeInfo(private val node: AccessibilityNodeInfo) {
    val className: CharSequence? get() = node.className
    val viewIdResourceName: CharSequence? get() = node.viewIdResourceName
    val text: CharSequence? get() = node.text
    val contentDescription: CharSequence? get() = node.contentDescription
    val paneTitle: CharSequence? get() = if (Build.VERSION.SDK_INT >= 28) node.paneTitle else null
    val hintText: CharSequence? get() = if (Build.VERSION.SDK_INT >= 26) node.hintText else null
    val stateDescription: CharSequence? get() = if (Build.VERSION.SDK_INT >= 30) node.stateDescription else null
    val tooltipText: CharSequence? get() = if (Build.VERSION.SDK_INT >= 28) node.tooltipText else null

    fun getBounds(): Rect = Rect().also { node.getBoundsInScreen(it) }

    fun getParent(): NodeInfo? = node.parent?.let { NodeInfo(it) }

    /** The node, or one of its ancestors, is not visible to the user. */
    val isHiddenByParent: Boolean get() = !node.isVisibleToUser || getParent()?.isHiddenByParent == true

    val isCheckable: Boolean get() = node.isCheckable
    val isChecked: Boolean get() = node.isChecked
    val isFocusable: Boolean get() = node.isFocusable
    val isFocused: Boolean get() = node.isFocused
    val isAccessibilityFocused: Boolean get() = node.isAccessibilityFocused
    val isSelected: Boolean get() = node.isSelected
    val isClickable: Boolean get() = node.isClickable
    val isLongClickable: Boolean get() = node.isLongClickable
    val isEnabled: Boolean get() = node.isEnabled
    val isPassword: Boolean get() = node.isPassword
    val isScrollable: Boolean get() = node.isScrollable
    val isEditable: Boolean get() = node.isEditable
    val isContentInvalid: Boolean get() = node.isContentInvalid
    val isContextClickable: Boolean get() = node.isContextClickable
    val isMultiLine: Boolean get() = node.isMultiLine
    val isDismissable: Boolean get() = node.isDismissable
    val isImportantForAccessibility: Boolean get() = node.isImportantForAccessibility
    val isScreenReaderFocusable: Boolean get() = Build.VERSION.SDK_INT >= 28 && node.isScreenReaderFocusable
    val isShowingHintText: Boolean get() = Build.VERSION.SDK_INT >= 26 && node.isShowingHintText
    val isHeading: Boolean get() = Build.VERSION.SDK_INT >= 28 && node.isHeading
    val isTextEntryKey: Boolean get() = Build.VERSION.SDK_INT >= 29 && node.isTextEntryKey
}
