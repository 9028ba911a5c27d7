package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.Collections

/**
 * The SDK's process-wide state: the app context, the main-thread handler, the current activity,
 * the live workers and the test mode.
 */
object AdfurikunSdk {
    enum class Region { JAPAN, FOREIGN }
    enum class Sound { ENABLE, DISABLE }

    class AppInfo(val filesPath: String, val cachePath: String)

    private var mAppContext: Context? = null
    private var mMainThreadHandler: Handler? = null
    /**
     * Held weakly so the SDK does not keep a finished activity alive.
     */
    private var mCurrentActivity: WeakReference<Activity>? = null
    private var mTestModeForceStop = Constants.TEST_MODE_FORCE_STOP_OFF

    // Workers add themselves in initCommon and remove themselves in destroy.
    val liveWorkers: MutableSet<AdNetworkWorkerCommon> = Collections.synchronizedSet(LinkedHashSet())

    val connectivityManager: ConnectivityManager?
        get() = mAppContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            setActivity(activity)
            // Both created and resumed make the activity current. Pausing does not clear it, so
            // the last resumed one stays current until it is destroyed.
            workers().forEach { it.notifyActivityCreated(activity) }
        }
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {
            setActivity(activity)
        }
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {
            // Cleared only when the destroyed activity is the current one, so one that resumed
            // meanwhile keeps its place.
            if (getCurrentActivity() === activity) mCurrentActivity = null
            workers().forEach { it.notifyActivityDestroyed(activity) }
        }
    }

    // A copy, so a worker may add or remove itself while being notified.
    private fun workers(): List<AdNetworkWorkerCommon> = synchronized(liveWorkers) { liveWorkers.toList() }

    /**
     * Keeps the application context and registers the activity tracking once; an activity given
     * here becomes the current one.
     */
    @JvmStatic
    @Synchronized
    fun init(context: Context?) {
        if (context == null) return
        // Falls back to the given context when it has no application context.
        val app = context.applicationContext ?: context
        // One process has one application; the tracking is registered on it once.
        if (mAppContext !== app) {
            mAppContext = app
            (app as? Application)?.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        }
        if (context is Activity) setActivity(context)
        // Creates the handler on the first init.
        getMainThreadHandler()
    }

    // The MAX adapter's entry: init with the host's activity, which becomes the current one.
    @JvmStatic
    fun initLocal(activity: Activity?) = init(activity)

    @JvmStatic
    fun getAppContext(): Context? = mAppContext

    @JvmStatic
    @Synchronized
    fun getMainThreadHandler(): Handler? {
        // Made once on the main looper. The lock keeps two threads from making two handlers.
        return mMainThreadHandler ?: Handler(Looper.getMainLooper()).also { mMainThreadHandler = it }
    }

    @JvmStatic
    fun getCurrentActivity(): Activity? = mCurrentActivity?.get()

    @JvmStatic
    fun setActivity(activity: Activity?) {
        // Null clears the current activity.
        mCurrentActivity = activity?.let { WeakReference(it) }
    }

    @JvmStatic
    fun runOnMainThread(runnable: Runnable, delayMs: Long = 0L) {
        // A delay of 0 still posts, so the runnable runs later and never inline, even on the main
        // thread. Nothing runs while there is no handler.
        getMainThreadHandler()?.postDelayed(runnable, delayMs)
    }

    /**
     * The manifest's adfurikun_test flag, unless the server's settings force test mode off.
     */
    @JvmStatic
    fun isAdNetworkTestMode(): Boolean {
        // False before init, because there is no context to read the flag from.
        val context = mAppContext ?: return false
        return mTestModeForceStop != Constants.TEST_MODE_FORCE_STOP_ON && AdrurikunBuildConfig.isDebugMode(context)
    }

    @JvmStatic
    fun setTestModeForceStop(value: Int) {
        mTestModeForceStop = value
    }

    @JvmStatic
    fun isConnected(): Boolean = Util.isConnected(connectivityManager)

    @JvmStatic
    fun getAppInfo(): AppInfo? = mAppContext?.let { AppInfo(it.filesDir.path, it.cacheDir.path) }

    @JvmStatic
    fun getVersion(): String = Constants.ADFURIKUN_VERSION

    // Old and new codes of the same ad type give the same name.
    @JvmStatic
    fun getAdTypeName(kind: Int): String = when (kind) {
        Constants.MOVIE_REWARD_TYPE -> "Reward"
        Constants.MOVIE_INTER_TYPE -> "Interstitial"
        Constants.MOVIE_NATIVE_TYPE -> "Native"
        Constants.BANNER_OLD_TYPE, Constants.BANNER_NEW_TYPE -> "Banner"
        Constants.BANNER_INTER_OLD_TYPE, Constants.BANNER_INTER_NEW_TYPE -> "BannerInterstitial"
        Constants.BANNER_RECTANGLE_OLD_TYPE, Constants.BANNER_RECTANGLE_NEW_TYPE,
        Constants.BANNER_RECTANGLE_MID_TYPE -> "Rectangle"
        Constants.BANNER_NATIVE_TYPE -> "BannerNative"
        Constants.APP_OPEN_AD_TYPE -> "AppOpenAd"
        else -> "Unknown"
    }

    // The app id's settings are for another ad type than the one the app created.
    @JvmStatic
    fun validateAppIdError(appId: String, adType: Int, newKind: Int) {
        val message = "appId $appId is ${getAdTypeName(newKind)}, not ${getAdTypeName(adType)}"
        LogUtil.debug_severe(message)
        AdfurikunEventTracker.sendSevereError(null, message, null, appId, null, null)
    }

    /**
     * The advertising id comes from Google Play services, which this build does not carry, so
     * there is nothing to fetch: kept as a no-op for the callers that ask for it.
     */
    @JvmStatic
    fun fetchAdvertisingInfoAsync() {
    }
}
