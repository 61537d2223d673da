package com.dorvovik.content;

/** A menu entry: the id of its MenuItem object and the target invoked when it is chosen. */
public class TargetedMenuItem {

	public String itemId;
	public String itemTarget;

	public TargetedMenuItem(String itemId, String itemTarget) {
		this.itemId = itemId;
		this.itemTarget = itemTarget;
	}
}
