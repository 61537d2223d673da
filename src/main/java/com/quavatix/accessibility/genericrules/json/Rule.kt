package com.quavatix.accessibility.genericrules.json

/** A rule of the accessibility rules; its name says what it detects. */
class Rule(val name: String?)
