package app.compat2

/**
 * The device's SDK level, read from android.os.Build.VERSION; null off Android.
 */
internal object ApiLevel {
    val sdkInt: Int? = try {
        Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
    } catch (e: Throwable) {
        null
    }
}
