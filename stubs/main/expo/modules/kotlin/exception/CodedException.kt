// Stand-in for the Expo module API (expo-modules-core), which only runs inside a React Native app.
package expo.modules.kotlin.exception

/** An error that reaches the app's JavaScript with its [code]. */
open class CodedException(val code: String, message: String?, cause: Throwable?) : Exception(message, cause)
