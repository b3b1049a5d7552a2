/*
 * Wraps a Jackson ObjectMapper for reading, writing and pretty-printing JSON. Every failure is
 * printed and turned into null or, for formatting, the original text.
 */
package org.talbevan.android.sidamp.utils

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature

class JsonUtils {
    companion object {
        /**
         * Builds a new mapper on each access, so configuring one, as formatJson does, leaves the
         * others unchanged. Unknown fields are ignored, enums are read and written through
         * toString, and unrecognised enum values are read as null.
         */
        val defaultObjectMapper: ObjectMapper get() {
            val mapper = ObjectMapper()
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            mapper.configure(DeserializationFeature.READ_ENUMS_USING_TO_STRING, true)
            mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true)
            mapper.configure(SerializationFeature.WRITE_ENUMS_USING_TO_STRING, true)
            return mapper
        }

        /**
         * JvmOverloads lets Java callers leave out the mapper. The result is null on malformed
         * input or a type mismatch, otherwise an instance of clazz that the caller must cast.
         */
        @JvmOverloads
        fun readJson(
            data: ByteArray,
            clazz: Class<*>,
            mapper: ObjectMapper = defaultObjectMapper
        ): Any? {
            return try {
                mapper.readValue(data, clazz)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        @JvmOverloads
        fun writeJson(
            data: Any,
            mapper: ObjectMapper = defaultObjectMapper
        ): String? {
            return try {
                mapper.writeValueAsString(data)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        /**
         * The input is parsed into plain maps and lists and written back indented. Text that is
         * not valid JSON is returned unchanged.
         */
        fun formatJson(data: String): String {
            val mapper = defaultObjectMapper
            mapper.configure(SerializationFeature.INDENT_OUTPUT, true)
            return try {
                val obj = mapper.readValue(data, Any::class.java)
                mapper.writerWithDefaultPrettyPrinter().writeValueAsString(obj)
            } catch (e: Exception) {
                e.printStackTrace()
                data
            }
        }
    }
}
