package com.quavatix.accessibility.genericrules

import com.quavatix.accessibility.genericrules.json.Rule

/** A rule that currently matches the screen, with the values its fields report, by field name. */
class ActiveSession(val rule: Rule, val fields: Map<String, List<FieldValue>>)

/** One value a rule field reports; null when the matched node has none. */
class FieldValue(val value: String?)
