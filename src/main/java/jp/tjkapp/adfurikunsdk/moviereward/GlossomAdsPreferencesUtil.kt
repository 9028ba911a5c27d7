package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.content.SharedPreferences

/**
 * Null-tolerant wrappers over SharedPreferences: a null Context or a blank file name turns every
 * getter into a default and every setter into a no-op, never an exception.
 */
object GlossomAdsPreferencesUtil {

    /**
     * SharedPreferences取得
     * @param mContext Context
     * @param prefName SharedPreferencesファイル名
     * @param key キー
     * @param defValue デフォルトバリュー
     */
    @JvmStatic
    fun getBoolean(
        mContext: Context?,
        prefName: String,
        key: String,
        defValue: Boolean = false
    ): Boolean {
        return getBoolean(getSharedPreferences(mContext, prefName), key, defValue)
    }

    /**
     * SharedPreferences取得
     * @param sp SharedPreferences
     * @param key キー
     * @param defValue デフォルトバリュー
     */
    @JvmStatic
    fun getBoolean(sp: SharedPreferences?, key: String, defValue: Boolean = false): Boolean {
        // When sp is null (no Context or a blank file name) this returns defValue.
        return sp?.getBoolean(key, defValue) ?: defValue
    }

    /**
     * SharedPreferences取得
     */
    @JvmStatic
    fun getDefaultSharedPreferences(context: Context?): SharedPreferences? {
        // Every caller of this overload shares one private file, so keys here must not clash
        // across features.
        return getSharedPreferences(context, "GlossomAdsLibrary")
    }

    /**
     * SharedPreferences取得
     * @param mContext Context
     * @param prefName SharedPreferencesファイル名
     * @param key キー
     * @param defValue デフォルトバリュー
     */
    @JvmStatic
    fun getFloat(mContext: Context?, prefName: String, key: String, defValue: Float = 0f): Float {
        return getFloat(getSharedPreferences(mContext, prefName), key, defValue)
    }

    /**
     * SharedPreferences取得
     * @param sp SharedPreferences
     * @param key キー
     * @param defValue デフォルトバリュー
     */
    @JvmStatic
    fun getFloat(sp: SharedPreferences?, key: String, defValue: Float = 0f): Float {
        // Like the other getters, this falls back to defValue when sp is null, so callers see the
        // same default whether the key or the file is missing.
        return sp?.getFloat(key, defValue) ?: defValue
    }

    /**
     * SharedPreferences取得
     * @param mContext Context
     * @param prefName SharedPreferencesファイル名
     * @param key キー
     * @param defValue デフォルトバリュー
     */
    @JvmStatic
    fun getInt(mContext: Context?, prefName: String, key: String, defValue: Int = 0): Int {
        return getInt(getSharedPreferences(mContext, prefName), key, defValue)
    }

    /**
     * SharedPreferences取得
     * @param sp SharedPreferences
     * @param key キー
     * @param defValue デフォルトバリュー
     */
    @JvmStatic
    fun getInt(sp: SharedPreferences?, key: String, defValue: Int = 0): Int {
        // As with getBoolean, a null sp yields defValue.
        return sp?.getInt(key, defValue) ?: defValue
    }

    /**
     * SharedPreferences取得
     * @param mContext Context
     * @param prefName SharedPreferencesファイル名
     * @param key キー
     * @param defValue デフォルトバリュー
     */
    @JvmStatic
    fun getLong(mContext: Context?, prefName: String, key: String, defValue: Long = 0L): Long {
        return getLong(getSharedPreferences(mContext, prefName), key, defValue)
    }

    /**
     * SharedPreferences取得
     * @param sp SharedPreferences
     * @param key キー
     * @param defValue デフォルトバリュー
     */
    @JvmStatic
    fun getLong(sp: SharedPreferences?, key: String, defValue: Long = 0L): Long {
        // A null sp yields defValue, as a missing key does.
        return sp?.getLong(key, defValue) ?: defValue
    }

    /**
     * SharedPreferences取得
     * @param mContext Context
     * @param prefName Preferencesファイル名
     */
    @JvmStatic
    fun getSharedPreferences(mContext: Context?, prefName: String): SharedPreferences? {
        // A blank name such as "  " is rejected along with null Context, so no file is created
        // under a whitespace name; callers get null and the getters then return their defaults.
        return if (prefName.isNotBlank() && mContext != null) {
            mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE)
        } else {
            null
        }
    }

    /**
     * SharedPreferences取得
     * @param mContext Context
     * @param prefName SharedPreferencesファイル名
     * @param key キー
     * @param defaultValue デフォルトバリュー
     */
    @JvmStatic
    fun getString(mContext: Context?, prefName: String, key: String, defaultValue: String = ""): String {
        return getString(getSharedPreferences(mContext, prefName), key, defaultValue)
    }

    /**
     * SharedPreferences取得
     * @param sp SharedPreferences
     * @param key キー
     * @param defaultValue デフォルトバリュー
     */
    @JvmStatic
    fun getString(sp: SharedPreferences?, key: String, defaultValue: String = ""): String {
        // A null sp gives defaultValue; the non-null return type also relies on getString
        // returning defaultValue for a missing key.
        return sp?.getString(key, defaultValue) ?: defaultValue
    }

    /**
     * SharedPreferences設定
     * @param mContext Context
     * @param prefName SharedPreferencesファイル名
     * @param key キー
     * @param value 値
     */
    @JvmStatic
    fun setBoolean(mContext: Context?, prefName: String, key: String, value: Boolean) {
        setBoolean(getSharedPreferences(mContext, prefName), key, value)
    }

    /**
     * SharedPreferences設定
     * @param sp SharedPreferences
     * @param key キー
     * @param value 値
     */
    @JvmStatic
    fun setBoolean(sp: SharedPreferences?, key: String, value: Boolean) {
        // apply() writes to disk asynchronously; a read straight after still sees the new value in
        // memory, but a process kill right away may lose it.
        sp?.edit()?.putBoolean(key, value)?.apply()
    }

    /**
     * SharedPreferences設定
     * @param mContext Context
     * @param prefName SharedPreferencesファイル名
     * @param key キー
     * @param value 値
     */
    @JvmStatic
    fun setFloat(mContext: Context?, prefName: String, key: String, value: Float) {
        setFloat(getSharedPreferences(mContext, prefName), key, value)
    }

    /**
     * SharedPreferences設定
     * @param sp SharedPreferences
     * @param key キー
     * @param value 値
     */
    @JvmStatic
    fun setFloat(sp: SharedPreferences?, key: String, value: Float) {
        sp?.edit()?.putFloat(key, value)?.apply()
    }

    /**
     * SharedPreferences設定
     * @param mContext Context
     * @param prefName SharedPreferencesファイル名
     * @param key キー
     * @param value 値
     */
    @JvmStatic
    fun setInt(mContext: Context?, prefName: String, key: String, value: Int) {
        setInt(getSharedPreferences(mContext, prefName), key, value)
    }

    /**
     * SharedPreferences設定
     * @param sp SharedPreferences
     * @param key キー
     * @param value 値
     */
    @JvmStatic
    fun setInt(sp: SharedPreferences?, key: String, value: Int) {
        sp?.edit()?.putInt(key, value)?.apply()
    }

    /**
     * SharedPreferences設定
     * @param mContext Context
     * @param prefName SharedPreferencesファイル名
     * @param key キー
     * @param value 値
     */
    @JvmStatic
    fun setLong(mContext: Context?, prefName: String, key: String, value: Long) {
        setLong(getSharedPreferences(mContext, prefName), key, value)
    }

    /**
     * SharedPreferences設定
     * @param sp SharedPreferences
     * @param key キー
     * @param value 値
     */
    @JvmStatic
    fun setLong(sp: SharedPreferences?, key: String, value: Long) {
        sp?.edit()?.putLong(key, value)?.apply()
    }

    /**
     * SharedPreferences設定
     * @param mContext Context
     * @param prefName SharedPreferencesファイル名
     * @param key キー
     * @param value 値
     */
    @JvmStatic
    fun setString(mContext: Context?, prefName: String, key: String, value: String) {
        setString(getSharedPreferences(mContext, prefName), key, value)
    }

    /**
     * SharedPreferences設定
     * @param sp SharedPreferences
     * @param key キー
     * @param value 値
     */
    @JvmStatic
    fun setString(sp: SharedPreferences?, key: String, value: String) {
        sp?.edit()?.putString(key, value)?.apply()
    }
}
