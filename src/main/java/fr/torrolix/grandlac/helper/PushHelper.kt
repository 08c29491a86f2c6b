/*
 * Keeps the app's push-notification state in one private SharedPreferences file and registers or
 * unregisters the device with the push back office. getFCMToken fetches the Firebase token on an
 * IO thread and delivers it on the main thread. subscribeGlobally and unsubscribeGlobally flatMap
 * that token into a Retrofit call whose payload is five hand-built JSON strings: app, terminal,
 * security, local and notification info. The stored flags change only when a response body reports
 * success, so they mirror what the back office last accepted. togglePushSubscribtion picks a flow
 * from the registered flag, and associateUIDWithPushToken runs the subscribe flow without waiting
 * for its result.
 */
package fr.torrolix.grandlac.helper

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager

import com.google.firebase.iid.FirebaseInstanceId

import fr.torrolix.grandlac.App
import fr.torrolix.grandlac.R
import fr.torrolix.grandlac.push.model.PushInfo
import fr.torrolix.grandlac.push.rest.PushRestClient
import fr.torrolix.ticketvirtuelle.library.helpers.TicketLogger

import io.reactivex.Maybe
import io.reactivex.MaybeObserver
import io.reactivex.MaybeOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object PushHelper {
    val TAG = PushHelper::class.java.simpleName

    /**
     * Cache for the preferences file. The settings getter fills it on first read and reuses it
     * afterwards.
     */
    var _settings: SharedPreferences? = null
    val PUSH_PREFERENCES = "AlerteSharedPreferenceHelper"
    /**
     * These keys are built from App.getContext() when the object is initialised, so the
     * application context must exist before PushHelper is first touched. The app_name suffix makes
     * the keys differ between apps with different names, even though they share the
     * PUSH_PREFERENCES file.
     */
    val KEY_PREFS_ALERTE_SELECTION = "keyPrefsAlerteSelectionTCAT" + App.getContext().getString(R.string.app_name)
    val KEY_PREFS_ALERTE_SELECTION_SHOULD_SUBSCRIBE = "keyPrefsAlerteSelectionShouldSubscribeTCAT" + App.getContext().getString(R.string.app_name)
    val KEY_PREFS_UID_ASSOCIATED = "keyPrefsUIDAssociated" + App.getContext().getString(R.string.app_name)
    val KEY_PREFS_ALERTE_SELECTION_TOKEN = "keyPrefsAlerteTokenTCAT" + App.getContext().getString(R.string.app_name)
    val KEY_PREFS_ALERTE_SELECTION_TOKEN_FIRST = "keyPrefsAlerteTokenFirstTCAT" + App.getContext().getString(R.string.app_name)
    /**
     * Unlike the keys above, this key has no app_name suffix.
     */
    val PREF_USER_PUSH_SUBSCRIBED_EMAIL = "user.push.subscribed.mail"
    val APPINFO_APPID = "appid"
    val APPINFO_APPVERSION = "appversion"
    val APPINFO_APPLANG = "applang"
    val LOCALINFO_LATITUDE = "latitude"
    val LOCALINFO_LONGITUDE = "longitude"
    val LOCALINFO_TIMEZONE = "timezone"
    val NOTIFINFO_TOKEN = "token"
    val SECURITYINFO_DATE = "date"
    val SECURITYINFO_USERID = "userid"
    val SECURITYINFO_TOKEN = "token"
    val TERMINALINFO_OS = "os"
    val TERMINALINFO_DEVICENAME = "devicename"
    val TERMINALINFO_OSVERSION = "osversion"
    val TERMINALINFO_RESOLUTION = "resolution"
    val TERMINALINFO_DEVICEID = "deviceid"
    val TERMINALINFO_LANG = "lang"
    /**
     * The same formatted string goes into the security JSON's date field and into the hashed
     * token, so the back office can recompute the hash. It is formatted in the device's default
     * time zone.
     */
    val T_DATEPHONE_DATEFORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE)
    private val HEX = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F')

    /**
     * Opens the preferences lazily with MODE_PRIVATE. Every flag helper below reads or writes
     * through this getter.
     */
    internal val settings: SharedPreferences?
        get() {
            if (_settings == null) {
                _settings = App.getContext().getSharedPreferences(PUSH_PREFERENCES, Context.MODE_PRIVATE)
            }
            return _settings
        }

    @JvmStatic
    fun markTokenRegistredOnBO() {
        // commit() writes synchronously, so a read right after this call sees the new value.
        settings?.edit()?.putBoolean(KEY_PREFS_ALERTE_SELECTION, true)?.commit()
    }

    @JvmStatic
    fun markTokenUnregistredOnBO() {
        settings?.edit()?.putBoolean(KEY_PREFS_ALERTE_SELECTION, false)?.commit()
    }

    @JvmStatic
    fun isTokenRegistredOnBO(): Boolean {
        return settings?.getBoolean(KEY_PREFS_ALERTE_SELECTION, false) ?: false
    }

    @JvmStatic
    fun markUserInterestedInPushes() {
        settings?.edit()?.putBoolean(KEY_PREFS_ALERTE_SELECTION_SHOULD_SUBSCRIBE, true)?.commit()
    }

    @JvmStatic
    fun markUserNotInterestedInPushes() {
        settings?.edit()?.putBoolean(KEY_PREFS_ALERTE_SELECTION_SHOULD_SUBSCRIBE, false)?.commit()
    }

    @JvmStatic
    fun isUserInterestedInPushes(): Boolean {
        // The default is true, so a fresh install counts as interested and
        // associateUIDWithPushToken will try to subscribe.
        return settings?.getBoolean(KEY_PREFS_ALERTE_SELECTION_SHOULD_SUBSCRIBE, true) ?: true
    }

    @JvmStatic
    fun savePushSubscribedEmail(userMail: String?) {
        settings?.edit()?.putString(PREF_USER_PUSH_SUBSCRIBED_EMAIL, userMail)?.commit()
    }

    @JvmStatic
    fun getPushSubscribedEmail(): String? {
        return settings?.getString(PREF_USER_PUSH_SUBSCRIBED_EMAIL, null)
    }

    @JvmStatic
    fun setPushToken(aContext: Context, token: String) {
        settings?.edit()?.putString(KEY_PREFS_ALERTE_SELECTION_TOKEN, token)?.commit()
    }

    @JvmStatic
    fun getPushToken(): String? {
        return settings?.getString(KEY_PREFS_ALERTE_SELECTION_TOKEN, null)
    }

    @JvmStatic
    fun getAppInfo(context: Context): String {
        val appVersion = getAppVersion(context)
        val appId = context.getString(R.string.push_torrolix_app_id)
        // Values are interpolated without JSON escaping. A null appVersion becomes the literal
        // text null inside the quotes.
        return  "{\"$APPINFO_APPID\":\"$appId\"," +
                "\"$APPINFO_APPVERSION\":\"$appVersion\"," +
                "\"$APPINFO_APPLANG\":\"${getLanguage()}\"" +
                "}"
    }

    @JvmStatic
    fun getTerminalinfo(context: Context, deviceid: String): String {
        val deviceNom = getDeviceNom()
        val osVersion = getOsVersion()
        val resolution = getResolution(context)
        val language = getLanguage()

        // The deviceid argument is the FCM token in both subscribe and unsubscribe.
        val json = "{\"$TERMINALINFO_OS\":\"android\"," +
                "\"$TERMINALINFO_DEVICENAME\":\"$deviceNom\"," +
                "\"$TERMINALINFO_OSVERSION\":\"$osVersion\"," +
                "\"$TERMINALINFO_RESOLUTION\":\"$resolution\"," +
                "\"$TERMINALINFO_LANG\":\"$language\"," +
                "\"$TERMINALINFO_DEVICEID\":\"$deviceid\"}"
        return json
    }

    @JvmStatic
    fun getSecurityinfo(token: String, email: String?): String {
        var userId = email
        // If there is no email, the token itself is the user id. That user id is also the one
        // hashed below, so the userid field and the hash always agree.
        if (userId == null || userId.isEmpty()) {
            userId = token
        }

        val dateTelephone = getDateTelephone()
        // Example: userId u and date D give the lowercase hex SHA-1 of "*u*D*<secret key
        // resource>*".
        val token = getToken(userId!!, dateTelephone)

        return "{\"$SECURITYINFO_DATE\":\"$dateTelephone\"," +
                "\"$SECURITYINFO_USERID\":\"$userId\"," +
                "\"$SECURITYINFO_TOKEN\":\"$token\"}"
    }

    @JvmStatic
    fun getSecurityinfo(token: String): String {
        // Uses the email stored at the last successful subscription, not the currently logged-in
        // one. This is the overload unsubscribeGlobally calls.
        return getSecurityinfo(token, getPushSubscribedEmail())
    }

    @JvmStatic
    fun getLocalinfo(): String {
        val timeZone = getTimeZone()
        // Latitude and longitude are always sent as empty strings. Only the time zone carries a
        // value.
        return "{\"$LOCALINFO_LATITUDE\":\"\"," +
                "\"$LOCALINFO_LONGITUDE\":\"\"," +
                "\"$LOCALINFO_TIMEZONE\":\"$timeZone\"}"
    }

    @JvmStatic
    fun getNotifinfo(userid: String): String {
        // The value passed in is placed under the token key. Both flows pass the FCM token here.
        return "{\"$NOTIFINFO_TOKEN\":\"$userid\"}"
    }

    @JvmStatic
    fun setAlerteFirstSharedPreferences(aContext: Context, isActivated: Boolean) {
        // Opens the same PUSH_PREFERENCES file through the given context instead of the cached
        // settings.
        val settings = aContext.getSharedPreferences(PUSH_PREFERENCES, Context.MODE_PRIVATE)
        val editor = settings.edit()
        editor.putBoolean(KEY_PREFS_ALERTE_SELECTION_TOKEN_FIRST, isActivated)
        editor.commit()
    }

    private fun getAppVersion(context: Context): String? {
        try {
            // On NameNotFoundException this returns null, which getAppInfo then prints as null.
            return context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return null
    }

    private fun getDeviceNom(): String? {
        return Build.MODEL
    }

    private fun getOsVersion(): String? {
        return Build.VERSION.RELEASE.toString()
    }

    private fun getResolution(context: Context): String {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(metrics)
        // Height comes first. A portrait phone 1080 px wide and 1920 px tall gives "1920x1080".
        return metrics.heightPixels.toString() + "x" + metrics.widthPixels
    }

    private fun getLanguage(): String? {
        val locale = Locale.getDefault()
        // Two-letter language code of the default locale, for example "fr", shared by the app and
        // terminal info.
        return locale?.language
    }

    private fun getDateTelephone(): String {
        val date = Date()
        return T_DATEPHONE_DATEFORMAT.format(date).toString()
    }

    private fun getToken(registrationId: String, date: String): String? {
        // Asterisks surround and separate the user id, the date and the secret key resource. The
        // receiver must build the same string to check the hash.
        val text = (
                "*" + registrationId
                        + "*" + date
                        + "*" + App.getContext().getString(R.string.push_torrolix_secret_key) + "*"
                )
        val algorithm = "SHA-1"

        val token = calculateAlgorithm(text, algorithm)
        // Lowercasing happens here, so the result is lowercase whatever case the hex helper
        // produces. Null propagates if hashing failed.
        return token?.toLowerCase()
    }

    private fun calculateAlgorithm(input: String?, algorithm: String): String? {

        // Returns null on null input or when the digest cannot be computed. The caller then embeds
        // null in the security JSON.
        if (input == null) return null
        var hash: ByteArray? = null
        try {
            val md = MessageDigest.getInstance(algorithm)
            hash = md.digest(input.toByteArray())
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (hash == null) return null

        return AppUtils.convertToHexaString(hash)
    }

    private fun getTimeZone(): String {
        val myCal = Calendar.getInstance()
        val myTimeZone = myCal.timeZone
        // The zone id string, for example Europe/Paris, not an offset.
        return myTimeZone.id
    }

    @JvmStatic
    private fun unsubscribeGlobally(): Maybe<PushInfo> {
        // If getFCMToken completes empty, flatMap also completes empty and no request is made.
        return getFCMToken().flatMap {
            val maybe = Maybe.create(MaybeOnSubscribe<PushInfo> { e ->
                val fcmToken = it
                val context = App.getContext()
                if(TextUtils.isEmpty(fcmToken)) {
                    return@MaybeOnSubscribe

                }

                val pushApiService = PushRestClient.getPushApiService()

                val appInfo = PushHelper.getAppInfo(context!!)
                val terminalinfo = PushHelper.getTerminalinfo(context, fcmToken!!)
                val securityinfo = PushHelper.getSecurityinfo(fcmToken)
                val localinfo = PushHelper.getLocalinfo()
                val notifinfo = PushHelper.getNotifinfo(fcmToken)

                val call = pushApiService.unRegisterGlobal(appInfo, terminalinfo, securityinfo, localinfo, notifinfo)
                // Disposing the subscriber cancels the HTTP call. The callbacks then see
                // isCanceled and complete without emitting.
                e.setCancellable {
                    call.cancel()
                }

                call.enqueue(object : Callback<PushInfo> {
                    override fun onResponse(call: Call<PushInfo>, response: Response<PushInfo>?) {
                        if (call.isCanceled) {
                            e.onComplete()
                            return
                        }
                        val responseBody = response?.body()
                        // Only a successful body clears both flags. Clearing the interest flag
                        // also stops associateUIDWithPushToken from subscribing again until the
                        // user subscribes.
                        if (responseBody != null && responseBody.isSuccess()) {
                            markTokenUnregistredOnBO()
                            markUserNotInterestedInPushes()
                            e.onSuccess(responseBody)
                        }
                        // After onSuccess the Maybe emitter is already terminated, so this
                        // onComplete only matters when no success was emitted.
                        e.onComplete()
                    }

                    override fun onFailure(call: Call<PushInfo>, t: Throwable) {
                        if (call.isCanceled) {
                            e.onComplete()
                            return
                        }
                        TicketLogger.e(TAG, t)
                        e.onError(t)
                    }
                })
            })
            maybe
        }
    }

    @JvmStatic
    fun associateUIDWithPushToken() {
        // Skipped entirely once a successful unsubscribe has marked the user as not interested.
        if(isUserInterestedInPushes()) {
            // The Disposable is not kept, so nothing here cancels the request. Errors are only
            // logged.
            subscribeGlobally().subscribeWith(object : MaybeObserver<PushInfo>{
                override fun onSuccess(t: PushInfo) {
                    TicketLogger.d(TAG, "Subscribed to push successfully")
                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onComplete() {

                }

                override fun onError(e: Throwable) {
                   TicketLogger.e(TAG, e)
                }

            })
        }
    }

    @JvmStatic
    private fun subscribeGlobally(): Maybe<PushInfo> {
        return getFCMToken().flatMap {
            val maybe = Maybe.create(MaybeOnSubscribe<PushInfo> { e ->
                val fcmToken = it
                val context = App.getInstance()
                val oldToken = PushHelper.getPushToken()
                TicketLogger.d(TAG, "Old Push Token is ${oldToken?:"null"}")
                TicketLogger.d(TAG, "New Push Token is $fcmToken")

                val userEmail = LoginHelper.getUserMail()
                val subscribedEmail = PushHelper.getPushSubscribedEmail()

                // The comparison is case-sensitive. Stored "A" with a new "B" is true, "A" with
                // "A" is false, and no stored token with "A" is true.
                val shouldUpdateRegistredTokenBO = !TextUtils.isEmpty(fcmToken)
                        && (TextUtils.isEmpty(oldToken) || !oldToken!!.equals(fcmToken, ignoreCase = false))

                // True when a logged-in email differs from the one last registered. After logout
                // (empty email) it is false, so logging out alone never triggers a new
                // registration.
                val shouldForgetRegistredUserOnBO = !TextUtils.isEmpty(userEmail)
                        && (TextUtils.isEmpty(subscribedEmail) || !subscribedEmail!!.equals(userEmail, ignoreCase = false))

                /*
                Token and email unchanged and already registered: nothing to do
                 */
                if(!shouldUpdateRegistredTokenBO && !shouldForgetRegistredUserOnBO && PushHelper.isTokenRegistredOnBO()) {
                    // The registered flag must also be true. After an unsubscribe, an unchanged
                    // token is therefore still sent again.
                    e.onComplete()
                    return@MaybeOnSubscribe
                }

                if(TextUtils.isEmpty(fcmToken)) {
                    return@MaybeOnSubscribe
                }

                Log.i(TAG, "Old Push Token is ${oldToken?:"null"}")
                Log.i(TAG, "New Push Token is $fcmToken")

                val pushApiService = PushRestClient.getPushApiService()

                val appInfo = PushHelper.getAppInfo(context)
                val terminalinfo = PushHelper.getTerminalinfo(context, fcmToken!!)
                // Signed with the current login email, not the stored one. The back office
                // receives the new user id, and the stored email follows only on success.
                val securityinfo = PushHelper.getSecurityinfo(fcmToken!!, userEmail)
                val localinfo = PushHelper.getLocalinfo()
                val notifinfo = PushHelper.getNotifinfo(fcmToken!!)

                val call = pushApiService.registerGlobal(appInfo, terminalinfo, securityinfo, localinfo, notifinfo)

                call.enqueue(object : Callback<PushInfo> {
                    override fun onResponse(call: Call<PushInfo>, response: Response<PushInfo>) {
                        if (call.isCanceled) {
                            e.onComplete()
                            return
                        }

                        val responseBody = response.body()
                        // The new token and all four flags are saved only on a successful body, so
                        // after a failed request the next run still sees the token as changed and
                        // registers again. Otherwise the Maybe completes empty with the state
                        // unchanged.
                        if (responseBody != null && responseBody.isSuccess() && context != null) {
                            PushHelper.setPushToken(context, fcmToken!!)
                            PushHelper.markUserInterestedInPushes()
                            PushHelper.markTokenRegistredOnBO()
                            // This write goes through the context's preferences, not the cached
                            // settings, but targets the same file.
                            PushHelper.setAlerteFirstSharedPreferences(context, true)
                            if(!TextUtils.isEmpty(userEmail)) {
                                PushHelper.savePushSubscribedEmail(userEmail)
                                TicketLogger.d(TAG, "ticket subscribed with email associated")
                            } else {
                                TicketLogger.d(TAG, "ticket subscribed without email")
                            }
                            e.onSuccess(responseBody)
                        }
                        e.onComplete()
                    }

                    override fun onFailure(call: Call<PushInfo>, throwable: Throwable) {
                        if (call.isCanceled) {
                            e.onComplete()
                            return
                        }
                        TicketLogger.e(TAG, throwable)
                        e.onError(throwable)
                        e.onComplete()
                    }
                })
            })
            maybe
        }
    }

    @JvmStatic
    fun togglePushSubscribtion(): Maybe<PushInfo> {
        // The choice depends only on the back-office flag. A missing flag counts as unregistered,
        // so the first toggle subscribes.
        return if(!PushHelper.isTokenRegistredOnBO()) {
            subscribeGlobally()
        } else {
            unsubscribeGlobally()
        }
    }

    @JvmStatic
    fun getFCMToken(): Maybe<String> {
        // Firebase token retrieval runs on the io scheduler and the result is observed on the main
        // thread. Empty means no token, and each subscription fetches again.
        val maybe = Maybe.create(MaybeOnSubscribe<String> { e ->
            val senderId = App.getContext().packageName.let {
                // getIdentifier returns 0 when no push_sender_id string resource exists, and that
                // case maps to a null sender id.
                val identifier = App.getContext().resources.getIdentifier("push_sender_id", "string", it)
                if(identifier <= 0) null else App.getContext().getString(identifier)
            }
            var token: String? = null
            if(senderId.isNullOrEmpty()) {
                // Without a sender id, the default instance token is used. Otherwise getToken is
                // asked for an FCM-scoped token for that sender.
                token = FirebaseInstanceId.getInstance()?.token
            } else {
                token = FirebaseInstanceId.getInstance()?.getToken(senderId!!, "FCM")
            }
            // An empty or null token completes without a value, so downstream flatMaps skip their
            // requests.
            if(TextUtils.isEmpty(token)) {
                e.onComplete()
            } else {
                e.onSuccess(token!!)
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        return maybe
    }

    @JvmStatic
    fun getChannelsInfos(subscribe: Boolean, lineId: String): String {
        return if (subscribe) {
            "{\"sub\":[\"LINE $lineId\"]}"
        } else {
            "{\"unsub\":[\"LINE $lineId\"]}"
        }

    }
}
