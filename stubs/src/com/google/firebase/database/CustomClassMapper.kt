// Stand-in for Firebase's CustomClassMapper (not served here): model objects to plain maps by their getters, and back by their fields.
package com.google.firebase.database

import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.TreeMap

/**
 * A ServerValue.TIMESTAMP map becomes this device's System.currentTimeMillis() at serialize time,
 * where Firebase has the server fill in its own time.
 */
internal object CustomClassMapper {
    // To what the tree holds: String, Boolean, Long, Double and maps of them; null for nothing.
    fun serialize(value: Any?): Any? = when (value) {
        null -> null
        is String, is Boolean -> value
        is Double, is Float -> (value as Number).toDouble()
        is Number -> value.toLong()
        is Map<*, *> -> if (value[".sv"] == "timestamp") System.currentTimeMillis() else {
            val map = TreeMap<String, Any>(FirebaseDatabase.KEY_ORDER)
            for ((key, child) in value) serialize(child)?.let { map[key as String] = it }
            map.ifEmpty { null }
        }
        else -> {
            val map = TreeMap<String, Any>(FirebaseDatabase.KEY_ORDER)
            // Only public getters are read, and annotations such as @Exclude and @PropertyName are
            // ignored, while Firebase also reads public fields and honours those annotations.
            for (method in value.javaClass.methods) {
                if (method.parameterCount != 0 || Modifier.isStatic(method.modifiers) ||
                    method.returnType == Void.TYPE || method.declaringClass == Any::class.java) continue
                val name = propertyName(method.name) ?: continue
                serialize(method.invoke(value))?.let { map[name] = it }
            }
            map.ifEmpty { null }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> deserialize(value: Any?, valueType: Class<T>): T? = convert(value, valueType) as T?

    private fun convert(value: Any?, type: Class<*>): Any? = when {
        value == null -> null
        // A value of the wrong kind fails with ClassCastException from these casts, where Firebase
        // throws DatabaseException.
        type == String::class.java -> value as String
        type == Long::class.javaPrimitiveType || type == Long::class.javaObjectType -> (value as Number).toLong()
        type == Int::class.javaPrimitiveType || type == Int::class.javaObjectType -> (value as Number).toInt()
        type == Double::class.javaPrimitiveType || type == Double::class.javaObjectType -> (value as Number).toDouble()
        type == Float::class.javaPrimitiveType || type == Float::class.javaObjectType -> (value as Number).toFloat()
        type == Boolean::class.javaPrimitiveType -> value as Boolean
        type.isInstance(value) -> value
        else -> {
            val constructor = type.getDeclaredConstructor()
            constructor.isAccessible = true
            val instance = constructor.newInstance()
            for ((key, child) in value as Map<*, *>) {
                val field = findField(type, key as String) ?: continue
                field.isAccessible = true
                field.set(instance, convert(child, field.type))
            }
            instance
        }
    }

    private fun findField(type: Class<*>?, name: String): Field? {
        var current = type
        while (current != null && current != Any::class.java) {
            current.declaredFields.firstOrNull { it.name == name && !Modifier.isStatic(it.modifiers) }?.let { return it }
            current = current.superclass
        }
        return null
    }

    // getUid -> uid, isRun -> run (the leading capitals are lowered, as Firebase does).
    private fun propertyName(methodName: String): String? {
        val rest = when {
            methodName.startsWith("get") -> methodName.substring(3)
            methodName.startsWith("is") -> methodName.substring(2)
            else -> return null
        }
        if (rest.isEmpty()) return null
        val capitals = rest.takeWhile { it.isUpperCase() }.length
        return rest.substring(0, capitals).lowercase() + rest.substring(capitals)
    }
}
