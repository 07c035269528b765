package org.bratetor.common.util

import android.content.Context
import android.content.SharedPreferences

object PreferenceUtil {
    const val FILE_NAME = "ir_shared_file"

    private fun getPreference(context: Context): SharedPreferences {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Save data against key
     * Valid data types: Int, Long, Float, Boolean, String, Set<String>
     * @param context   Application context
     * @param key       Key associated with data
     * @param data      Data to be stored
     */
    fun <T> saveData(context: Context, key: String, data: T) {
        val editor = getPreference(context).edit()
        // Unsupported types, including null, throw before anything is written.
        when (data) {
            is Int -> editor.putInt(key, data)
            is Long -> editor.putLong(key, data)
            is Float -> editor.putFloat(key, data)
            is Boolean -> editor.putBoolean(key, data)
            is String -> editor.putString(key, data)
            is Set<*> -> {
                // An empty set passes this check.
                require(data.all { it is String }) {
                    "Only Set<String> is supported"
                }
                // The cast is unchecked at run time, so the element check above must stay in front
                // of it.
                @Suppress("UNCHECKED_CAST")
                editor.putStringSet(key, data as Set<String>)
            }

            else -> throw IllegalArgumentException("Unsupported type!")
        }
        // apply writes to disk in the background, but reads in this process see the value at once.
        editor.apply()
    }

    /**
     * Retrieve data from key
     * @param context       Application context
     * @param key           Key associated with data
     * @param defaultValue  Default value returned when no matching value exists
     * @return              The data matching key
     */
    inline fun <reified T> getData(context: Context, key: String, defaultValue: T): T {
        // Opens the file directly because a public inline function cannot call the private
        // getPreference.
        val preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        // T must be reified to pick the getter. defaultValue must be of type T, and a stored value
        // of another type makes the getter throw ClassCastException.
        val result: Any? = when (T::class) {
            Int::class -> preferences.getInt(key, defaultValue as Int)
            Long::class -> preferences.getLong(key, defaultValue as Long)
            Float::class -> preferences.getFloat(key, defaultValue as Float)
            Boolean::class -> preferences.getBoolean(key, defaultValue as Boolean)
            String::class -> preferences.getString(key, defaultValue as String)
            Set::class -> {
                // Handle Set<String> specifically
                @Suppress("UNCHECKED_CAST")
                val set = defaultValue as Set<String>
                // Only Set itself is matched, so the element type is never checked.
                preferences.getStringSet(key, set) ?: set
            }

            else -> throw IllegalArgumentException("Unsupported type: ${T::class.java.name}")
        }
        return result as T
    }

    /**
     * Remove certain data
     * @param context   Application context
     * @param key       Key associated with data
     */
    fun removeData(context: Context, key: String) {
        val editor = getPreference(context).edit()
        // Removing a missing key does nothing.
        editor.remove(key)
        editor.apply()
    }

    /**
     * Check if key exists in SharedPreferences
     * @param context   Application context
     * @param key       Key associated with data
     * @return          Boolean flag indicating if key exists
     */
    fun contains(context: Context, key: String): Boolean {
        return getPreference(context).contains(key)
    }

    /**
     * Clear all data
     * @param context   Application context
     */
    fun clear(context: Context) {
        val editor = getPreference(context).edit()
        // Clears only the keys in FILE_NAME.
        editor.clear()
        editor.apply()
    }
}
