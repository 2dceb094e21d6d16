package jalsanex.com.TongXunTongJi.zzd.ws.cn

/**
 * Stands in for the BuildConfig class the Android Gradle plugin would generate; the Maven build
 * has none. Holds only what the code reads.
 */
object BuildConfig {
    /** Name of the preferences file that holds the settings screen's privacy switch. */
    const val SKY_PREF_DATA = "sky_pref_data"
}
