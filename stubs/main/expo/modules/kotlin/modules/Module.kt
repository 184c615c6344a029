// Stand-in for the Expo module API (expo-modules-core), which only runs inside a React Native app.
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext

/** A native module: the host sets [appContext], then reads [definition] to call its functions. */
abstract class Module {
  /**
   * Expo throws when this is read unset; here it defaults to AppContext(null).
   */
  var appContext: AppContext = AppContext(null)

  abstract fun definition(): ModuleDefinitionData
}
