// Stand-in for the Expo module API (expo-modules-core), which only runs inside a React Native app.
package expo.modules.kotlin.records

/** A function argument that the host fills from a JavaScript object, key by key, through its [Field]s. */
interface Record

/** Marks a [Record] property that takes the JavaScript key of its name. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Field
