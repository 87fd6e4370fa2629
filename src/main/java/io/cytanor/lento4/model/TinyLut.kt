package io.cytanor.lento4.model

import org.json.JSONException
import org.json.JSONObject

/**
 * As a data class, equality and hashCode cover all four fields, including resId.
 */
data class TinyLut(val brand: String, val name: String, val resId: Int, val isMonochrome: Boolean = false) {
    companion object {
        /**
         * Throws JSONException if any of the four keys is missing or has the wrong type.
         */
        fun fromJson(json: String): TinyLut {
            val jsonObj = JSONObject(json)
            return TinyLut(
                    jsonObj.getString("brand"),
                    jsonObj.getString("name"),
                    jsonObj.getInt("resId"),
                    jsonObj.getBoolean("isMonochrome"))
        }
    }

    @Throws(JSONException::class)
    fun _string() : String {
        val jsonObjectStringer = JSONObject().apply {
            put("brand", brand)
            put("name", name)
            put("resId", resId)
            put("isMonochrome", isMonochrome)
        }
        // Pretty-prints the output, indenting each nesting level by 5 spaces.
        return jsonObjectStringer.toString(5)
    }

    /**
     * Gives the same output as _string(), and fromJson reads it back.
     */
    fun string() : String {
        val jsonObjectStringer = JSONObject().apply {
            put("brand", brand)
            put("name", name)
            put("resId", resId)
            put("isMonochrome", isMonochrome)
        }
        return jsonObjectStringer.toString(5)
    }
}
