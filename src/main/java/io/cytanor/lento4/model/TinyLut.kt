/*
 * Describes one lookup table by brand, display name, drawable resource id and monochrome flag,
 * with a JSON round trip so an entry can be stored as text and rebuilt.
 */
package io.cytanor.lento4.model

import org.json.JSONException
import org.json.JSONObject

data class TinyLut(val brand: String, val name: String, val resId: Int, val isMonochrome: Boolean = false) {
    companion object {
        /**
         * Requires all four keys, and JSONException is thrown for malformed text or a missing key,
         * so the isMonochrome default never applies here.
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

    /**
     * Pretty-prints the four fields as JSON, indenting each nesting level by 5 spaces; fromJson
     * reads it back.
     */
    @Throws(JSONException::class)
    fun toJson() : String {
        val json = JSONObject().apply {
            put("brand", brand)
            put("name", name)
            put("resId", resId)
            put("isMonochrome", isMonochrome)
        }
        return json.toString(5)
    }
}
