/*
 * Looks up the device's country code once and caches it in the "AppGameConfig" preferences.
 * loadCountry fails without a network and succeeds at once when a code is already stored.
 * Otherwise it fetches JSON on the IO executor, saves the parsed code and posts the callback to
 * the main thread. The early returns call back synchronously on the caller's thread.
 */
package com.welrovan.smart.android.beta.weather.util

import android.content.Context
import com.welrovan.smart.android.beta.theme.api.AppExecutors
import org.json.JSONObject
import java.net.URL
import java.util.Locale

object CountryHelper {
    fun loadCountry(context: Context, callback: ApiCallback) {
        if (!WeatherApi.isNetworkAvailable(context)) {
            callback.onDone(false)
            return
        }
        val gameConfig = context.getSharedPreferences("AppGameConfig", Context.MODE_PRIVATE)
        // Once any non-empty code is saved, no further request is made.
        if (gameConfig.getString("countryCode", "")?.isNotEmpty() == true) {
            callback.onDone(true)
            return
        }
        AppExecutors.getInstance().executeOnIoThread {
            try {
                val jsonObject = loadJSON()
                if (jsonObject == null) {
                    AppExecutors.getInstance().executeOnMainThread {
                        callback.onDone(false)
                    }
                    return@executeOnIoThread
                }

                // Replies with "city" nest the code under country.iso_code. A missing "country"
                // object throws and reports false.
                val countryCode = if (jsonObject.has("city")) {
                    jsonObject.getJSONObject("country").optString("iso_code", "")
                } else {
                    jsonObject.optString("countrycode", "")
                }

                val code = countryCode.uppercase(Locale.ROOT)
                // Stored codes keep their casing: "in" sets isIndia true but stores "in".
                val isIn = code == "IN"

                if (countryCode.isNotEmpty()) {

                    val sp = context.getSharedPreferences("AppGameConfig", Context.MODE_PRIVATE)
                    sp.edit().putBoolean("isIndia", isIn).putString("countryCode", countryCode).commit()
                    if (jsonObject.has("city")) {
                        sp.edit().putString("ip_data", jsonObject.toString()).commit()
                    }
                    AppExecutors.getInstance().executeOnMainThread {
                        callback.onDone(true)
                    }
                } else {
                    AppExecutors.getInstance().executeOnMainThread {
                        callback.onDone(false)
                    }
                }
            } catch (e: Exception) {
                AppExecutors.getInstance().executeOnMainThread {
                    callback.onDone(false)
                }
            }
        }
    }

    /**
     * A blank reply, an I/O error or invalid JSON from the primary endpoint switches to the
     * fallback. Null is returned only when the fallback fails too. A fallback error after a blank
     * reply causes a second fallback request.
     */
    private fun loadJSON(): JSONObject? {
        return try {
            val reply = URL(System.getProperty("smart.ip.url", "http://203.0.113.7:5000") + "/api/ip").readText()
            if (reply.isBlank()) {
                JSONObject(URL(System.getProperty("smart.ip.fallback.url", "http://203.0.113.58") + "/ip/ip2locationf1.php").readText())
            }else{
                JSONObject(reply)
            }
        } catch (e: Exception) {
            try {
                JSONObject(URL(System.getProperty("smart.ip.fallback.url", "http://203.0.113.58") + "/ip/ip2locationf1.php").readText())
            } catch (_: Exception) {
                null
            }
        }
    }
}
