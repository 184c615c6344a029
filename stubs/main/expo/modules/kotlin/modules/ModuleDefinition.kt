// Stand-in for the Expo module API (expo-modules-core), which only runs inside a React Native app.
package expo.modules.kotlin.modules

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

@Suppress("FunctionName")
fun Module.ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
  ModuleDefinitionBuilder().apply(block).build()

/** A module's name and functions, as the host sees them. */
class ModuleDefinitionData(val name: String, private val functions: Map<String, (List<Any?>) -> Any?>) {
  /** Calls [function] with JavaScript-shaped [args] (String, Number, Boolean, List, Map) and returns its result. */
  fun call(function: String, vararg args: Any?): Any? =
    (functions[function] ?: throw IllegalArgumentException("$name has no function $function"))(args.toList())
}

class ModuleDefinitionBuilder {
  private var name = ""
  val functions = LinkedHashMap<String, (List<Any?>) -> Any?>()

  @Suppress("FunctionName")
  fun Name(name: String) {
    this.name = name
  }

  @Suppress("FunctionName")
  inline fun <reified R> AsyncFunction(name: String, crossinline body: () -> R) {
    // Runs the body at once on the caller's thread and returns its value or throws. Expo's
    // AsyncFunction resolves or rejects a JavaScript promise instead.
    functions[name] = { body() }
  }

  @OptIn(ExperimentalStdlibApi::class)
  @Suppress("FunctionName")
  inline fun <reified R, reified P0, reified P1, reified P2> AsyncFunction(
    name: String,
    crossinline body: (P0, P1, P2) -> R
  ) {
    val types = listOf(typeOf<P0>().javaType, typeOf<P1>().javaType, typeOf<P2>().javaType)
    functions[name] = { args ->
      val v = types.indices.map { convert(args.getOrNull(it), types[it]) }
      body(v[0] as P0, v[1] as P1, v[2] as P2)
    }
  }

  fun build() = ModuleDefinitionData(name, functions)
}

/** Turns a JavaScript-shaped [value] into the declared [type]: a List element by element, a Record from a Map. */
fun convert(value: Any?, type: Type): Any? = when {
  type is WildcardType -> convert(value, type.upperBounds[0])
  type is ParameterizedType && value is List<*> -> value.map { convert(it, type.actualTypeArguments[0]) }
  type is Class<*> && Record::class.java.isAssignableFrom(type) && value is Map<*, *> -> {
    val record = type.getDeclaredConstructor().newInstance()
    for (field in type.declaredFields) {
      if (!field.isAnnotationPresent(Field::class.java) || !value.containsKey(field.name)) continue
      field.isAccessible = true
      field.set(record, convert(value[field.name], field.type))
    }
    record
  }
  // Any other value passes through unconverted, unlike Expo, which rejects an argument of the
  // wrong type.
  value is Number && (type == Int::class.javaPrimitiveType || type == Int::class.javaObjectType) -> value.toInt()
  else -> value
}
