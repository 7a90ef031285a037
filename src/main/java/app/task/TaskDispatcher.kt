/*
 * Runs one of several unrelated jobs when run() is called, chosen by kind, with target and
 * argument cast to whatever that job expects. The jobs cover delayed profile installation,
 * completing or cancelling futures by worker state, chaining a queued executor, notifying
 * listeners, unregistering the device over HTTP, and packing shared content into JSON for the UI
 * thread. Any other kind delivers a Typeface to a FontCallback. The dispatcher keeps no state
 * beyond its three constructor values, so each instance performs exactly one job, and any ordering
 * that matters lives in the target objects.
 */
package app.task

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Base64
import androidx.activity.G_2
import androidx.work.impl.workers.ConstraintTrackingWorker
import app.download.BackgroundTask
import app.download.DownloadResolver
import cloud.ralvotec.android.MainActivity
import executor.QueuedExecutor
import failure.FailureException
import font.FontCallback
import futures.FailureState
import futures.WorkFuture
import intents.IntentExtras
import listener.Listener
import messages.MessageConstants
import pending.ResultFuture
import result.WorkResult
import tokens.ActionTokenHandler
import tracking.StateTracker
import worker.ExecutionToken
import worker.TaskWorker
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Random

// Exécute la tâche choisie par `kind` avec les objets `target` et `argument`.
class TaskDispatcher(val target: Any, val kind: Int, val argument: Any) : Runnable {
    /**
     * A kind paired with the wrong target or argument types fails with ClassCastException at its
     * first cast; nothing is checked beforehand.
     */
    override fun run() {
        when (kind) {
            // Planifie l'installation du profil après un délai aléatoire.
            0 -> {
                val mainHandler: Handler =
                    app.handler.MainThreadHandler.createAsyncHandler(Looper.getMainLooper())
                // Math.max(1000, 1) is 1000, so nextInt yields 0 to 999 and the task runs 5000 to
                // 5999 ms later; a draw of 420 posts it at 5420 ms.
                val testDelayMillis = Math.max(1000, 1)
                val randomDelayMs = Random().nextInt(testDelayMillis)
                mainHandler.postDelayed(
                    ProfileInstallTask(
                        argument as Context,
                        0
                    ), (randomDelayMs + 5000).toLong()
                )
            }

            1 -> {
                val create = target as androidx.activity.o_2
                val dispatcher = argument as G_2
                val observer = androidx.activity.h_2(dispatcher, create)
                create.a_3.a(observer)
            }

            2 -> {
                val create = target as TaskWorker
                val innerFuture = argument as ResultFuture
                val taskWorker: TaskWorker = create
                // Cancellation reaches the inner future only when the worker's queue already holds
                // a FailureState; otherwise it is left untouched.
                if (taskWorker.queue.value is FailureState) {
                    innerFuture.cancel(true)
                }
            }

            3 -> {
                val create = target as ActionTokenHandler
                val token = argument as ExecutionToken
                create.tokenQueue.stop(token, 3)
            }

            // Lance la tâche puis passe à la suivante, même en cas d'erreur.
            4 -> {
                val create = argument as Runnable
                target as QueuedExecutor
                val mActive: Runnable = create
                // finally keeps the queue moving when the task throws; the exception still escapes
                // run() after scheduleNext has been called.
                try {
                    mActive.run()
                } finally {
                    target.scheduleNext()
                }
            }

            5 -> {
                val trigger = target as List<Listener>
                val component1 = argument as StateTracker
                val listIterator: Iterator<*> = trigger.iterator()
                // Listeners are notified in list order and state is read afresh on each iteration;
                // an empty list notifies nobody.
                while (listIterator.hasNext()) {
                    (listIterator.next() as Listener).onStateChanged(component1.state)
                }
            }

            6 -> {
                val workResult = target as WorkResult
                val settableFuture = argument as WorkFuture
                // The supplier is invoked only when the state is not a FailureState; a failed
                // state cancels the future with interruption allowed.
                if (workResult.state.value !is FailureState) {
                    settableFuture.set(workResult.supplier.get())
                } else {
                    settableFuture.cancel(true)
                }
            }

            7 -> {
                val constraintTrackingWorker = target as ConstraintTrackingWorker
                val innerFuture = argument as ResultFuture
                // Reading g and writing h both happen while holding f's lock; when g is true, h
                // fails with FailureException instead of receiving innerFuture.
                synchronized(constraintTrackingWorker.f) {
                    if (constraintTrackingWorker.g) {
                        val future: WorkFuture = constraintTrackingWorker.h
                        val sb = MessageConstants.text
                        future.setException(FailureException())
                    } else {
                        constraintTrackingWorker.h.set(innerFuture)
                    }
                }
            }

            // Désinscrit cet appareil auprès du serveur ; les erreurs sont ignorées.
            8 -> {
                val create = target as MainActivity
                val token = argument as String
                try {
                    // A malformed homeUrl, a network error or a failing response lands in the
                    // empty catch, which then also skips disconnect().
                    val conn = URL(create.homeUrl + "/api/appareils/moi")
                        .openConnection() as HttpURLConnection
                    conn.setRequestMethod("DELETE")
                    conn.setRequestProperty("Authorization", "Appareil ".plus(token))
                    conn.setRequestProperty("X-RalvoTec-Request", "1")
                    // Reading the response code is what actually sends the request; the status
                    // value itself is discarded.
                    conn.getResponseCode()
                    conn.disconnect()
                } catch (ignored: Exception) {
                }
            }

            // Lit les fichiers partagés (20 Mo au total au plus) et transmet le partage à l'interface.
            9 -> {
                // A single 20 MiB budget (20,971,520 bytes) is shared by every file of one share
                // and tracked in total.
                val maxBytes = 20 * 1024 * 1024L
                val create = target as MainActivity
                val intent = argument as Intent
                val fichiers = JSONArray()
                val refuses = JSONArray()
                val entree = intent.action
                var uris: List<Uri> = emptyList()
                if (entree != null) {
                    // The hash comparison is only a prefilter: each branch still compares the full
                    // action string, and any other or null action leaves uris empty.
                    val hashCode = entree.hashCode()
                    if (hashCode != -1173264947) {
                        if (hashCode == -58484670 && entree == "android.intent.action.SEND_MULTIPLE") {
                            // API 33 and later read the stream extras through IntentExtras; older
                            // releases use the untyped Parcelable getters.
                            if (Build.VERSION.SDK_INT >= 33) {
                                val u: List<Uri>? = IntentExtras.getStreamUris(intent)
                                if (u != null) {
                                    uris = u
                                }
                            } else {
                                val u = intent.getParcelableArrayListExtra<Uri>("android.intent.extra.STREAM")
                                if (u != null) {
                                    uris = u
                                }
                            }
                        }
                    } else if (entree == "android.intent.action.SEND") {
                        if (Build.VERSION.SDK_INT >= 33) {
                            val u: Uri? = IntentExtras.getStreamUri(intent) as Uri?
                            if (u != null) {
                                uris = listOf(u)
                            }
                        } else {
                            val u = intent.getParcelableExtra<Uri>("android.intent.extra.STREAM")
                            if (u != null) {
                                uris = listOf(u)
                            }
                        }
                    }
                }
                var total = 0L
                val iterator = uris.iterator()
                while (iterator.hasNext()) {
                    val it = iterator.next()
                    // Only content URIs are read; any other or missing scheme is refused under its
                    // last path segment, or "fichier" when there is none.
                    if (it?.scheme != "content") {
                        var str: String = it.lastPathSegment ?: "fichier"
                        refuses.put(str)
                    } else {
                        var nom: String =
                            it.lastPathSegment ?: "fichier"
                        // The display name and announced size come from one ContentResolver query;
                        // no row, a null size column or any query exception yields a null size.
                        val taille: Long? = try {
                            val resolver = create.contentResolver
                            val u: Uri = it
                            val projection = arrayOf("_display_name", "_size")
                            resolver.query(
                                u,
                                projection,
                                null,
                                null,
                                null
                            )?.use { curseur ->
                                if (curseur.moveToFirst()) {
                                    var str: String? = curseur.getString(0)
                                    if (str != null) {
                                        nom = str
                                    }
                                    val idx = 1
                                    if (!curseur.isNull(idx)) curseur.getLong(idx) else null
                                } else {
                                    null
                                }
                            }
                        } catch (e: Exception) {
                            null
                        }
                        // On vérifie d'abord la taille annoncée : c'est gratuit.
                        if (taille != null && taille + total > maxBytes) {
                            // With 15 MiB already accepted, a file announcing 6 MiB is refused
                            // here without its stream ever being opened.
                            refuses.put(nom)
                        } else {
                            val context: Context = create
                            val bytes: ByteArray? = try {
                                context.contentResolver.openInputStream(it)?.use { flux ->
                                    val sortie = ByteArrayOutputStream()
                                    val tampon = ByteArray(64 * 1024)
                                    // remaining is the budget left for this file, e.g. 2 MiB after
                                    // 18 MiB accepted; crossing it returns null so the file is
                                    // refused, which also catches a null or understated announced
                                    // size.
                                    val remaining = maxBytes - total
                                    var lu: Int
                                    while ((flux.read(tampon).also { lu = it }) >= 0) {
                                        if (sortie.size() + lu > remaining) {
                                            return@use null
                                        }
                                        sortie.write(tampon, 0, lu)
                                    }
                                    sortie.toByteArray()
                                }
                            } catch (e: Exception) {
                                null
                            }
                            if (bytes != null) {
                                // total grows only for accepted files, so a refused file consumes
                                // none of the budget.
                                total += bytes.size.toLong()
                                // Base64 flag 2 is NO_WRAP, giving one unbroken line; the MIME
                                // type falls back to the intent's type, then to
                                // application/octet-stream.
                                fichiers.put(
                                    JSONObject()
                                        .put(
                                            "nom",
                                            DownloadResolver.sanitizeFileName(nom)
                                        )
                                        .put(
                                            "type",
                                            create.contentResolver.getType(it)
                                                ?: intent.type
                                                ?: "application/octet-stream"
                                        )
                                        .put("donnees", Base64.encodeToString(bytes, 2))
                                )
                            } else {
                                refuses.put(nom)
                            }
                        }
                    }
                }
                val charge = JSONObject()
                // Missing subject or text extras become empty strings; the subject is cut to 300
                // characters and the text to 50,000.
                val sub = intent.getStringExtra("android.intent.extra.SUBJECT") ?: ""
                charge.put("sujet", sub.take(300))
                val t = intent.getCharSequenceExtra("android.intent.extra.TEXT")?.toString() ?: ""
                charge.put("texte", t.take(50000)).put("fichiers", fichiers)
                charge.put("refuses", refuses)
                // The finished payload, including refused names, is handed to BackgroundTask on
                // the UI thread via runOnUiThread.
                create.runOnUiThread(
                    BackgroundTask(
                        create,
                        charge
                    )
                )
            }

            else -> {
                (target as FontCallback).onFontLoaded(argument as Typeface)
            }
        }
    }

}
