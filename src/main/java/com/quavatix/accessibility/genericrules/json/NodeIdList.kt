/*
 * Holds an ordered list of node matchers read from JSON: fromJson requires a "nodeIds" array of
 * objects, builds one NodeIdMatcher per element in array order, and lets any JSONException from a
 * missing or malformed entry propagate.
 */
package com.quavatix.accessibility.genericrules.json

import org.json.JSONException
import org.json.JSONObject

class NodeIdList {
    val nodeIds: ArrayList<NodeIdMatcher> = ArrayList<NodeIdMatcher>()

    companion object NodeIdListFactory {
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): NodeIdList {
            val nodeIdList = NodeIdList()

            val jsonArray = json.getJSONArray("nodeIds")
            for (i in 0 until jsonArray.length()) {
                val nodeIdObject = jsonArray.getJSONObject(i)
                nodeIdList.nodeIds.add(NodeIdMatcher.fromJson(nodeIdObject))
            }

            return nodeIdList
        }
    }

}
