package com.quavatix.usagemonitor.android.monitors.person

/** A member of a shared (family) device, from the "userFamilyMembers" setting. */
class PersonAccount(val id: String, val name: String, val avatarId: Int, val collectsData: Boolean, val isCurrentlyActive: Boolean)
