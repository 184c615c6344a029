// Stand-in for the Expo module API (expo-modules-core), which only runs inside a React Native app.
package expo.modules.kotlin

import android.content.Context

/** What the host hands each module: the app's Android Context, or null before the app is ready. */
class AppContext(val reactContext: Context?)
