/*
 * Keeps its state in the private "nouveautes" preferences: the token, the box markers sent as
 * depuis, the last arrivee value and a cumulative suspect flag. check() makes one blocking HTTP
 * request.
 */
package app.download

import android.content.Context
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

// Vérifie les nouveautés auprès de l'API avec le jeton de l'appareil et les derniers
// repères enregistrés, puis met à jour ces repères et signale les nouvelles arrivées.
class NewsChecker(private val context: Context) {

    private val prefs = context.getSharedPreferences("nouveautes", Context.MODE_PRIVATE)

    /** @return false si le jeton est refusé (HTTP 401), true sinon */
    fun check(): Boolean {
        // With no stored token, nothing is requested and the result is true, so only a real 401
        // yields false.
        val token = prefs.getString("jeton", null) ?: return true
        val reperes = prefs.getString("reperes", "{}")!!
        val url = URL(
            "https://messagerie.example/api/nouveautes?depuis=" +
                URLEncoder.encode(JSONObject(reperes).toString(), "UTF-8")
        )
        val connexion = url.openConnection() as HttpURLConnection
        try {
            connexion.connectTimeout = 20_000
            connexion.readTimeout = 30_000
            connexion.setRequestProperty("Authorization", "Appareil $token")
            connexion.setRequestProperty("User-Agent", "CourrierAndroid/0.6.0")
            // Any other status, such as 500, returns true before anything is written, so stored
            // state stays unchanged.
            when (connexion.responseCode) {
                HttpURLConnection.HTTP_OK -> Unit
                HttpURLConnection.HTTP_UNAUTHORIZED -> return false
                else -> return true
            }
            val corps = JSONObject(connexion.inputStream.bufferedReader().readText())
            val boites = corps.getJSONArray("boites")
            var arriveeNouvelle = false
            var suspectVu = false
            // These markers replace the stored ones entirely, so a box missing from the response
            // loses its marker.
            val reperesNeufs = JSONObject()
            for (i in 0 until boites.length()) {
                val b = boites.getJSONObject(i)
                reperesNeufs.put(b.getString("id"), b.getInt("dernier"))
                arriveeNouvelle = arriveeNouvelle || b.getInt("nouveaux") > 0 || b.optInt("conserves") > 0
                suspectVu = suspectVu || b.getInt("suspects") > 0
            }
            val edition = prefs.edit().putString("reperes", reperesNeufs.toString())
            if (corps.has("arrivee")) {
                val arrivee = corps.getDouble("arrivee")
                val dejaVue = prefs.getString("arrivee", null)?.toDoubleOrNull()
                // Example: stored 100.0 and received 120.5 counts as an arrival even when no box
                // reports nouveaux; with nothing stored, arrivee alone never triggers.
                if (arriveeNouvelle || (dejaVue != null && arrivee > dejaVue)) arriveeNouvelle = true
                edition.putString("arrivee", arrivee.toString())
            }
            if (arriveeNouvelle) {
                // The stored suspect flag is ORed in, so once true it stays true at each later
                // arrival.
                suspectVu = suspectVu || JSONObject(
                    prefs.getString("cumuls", "{}")!!
                ).optBoolean("suspect")
                edition.putString("cumuls", JSONObject().put("suspect", suspectVu).toString())
            }
            // The write is asynchronous, so the notification below does not wait for it to reach
            // disk.
            edition.apply()
            // A JSON error earlier in the body skips both the write and this notification.
            if (arriveeNouvelle) OfflineStore.showNotification(context, suspectVu)
        } finally {
            // Runs on the early returns too.
            connexion.disconnect()
        }
        return true
    }
}
