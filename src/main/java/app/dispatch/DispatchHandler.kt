package app.dispatch

import A0.G_2
import A0.H_2
import A0.p_2

import F.S_2

import X3.O
import X3.P_2

import android.content.ClipData
import android.content.Context
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View

import com.lorrenix.mono29.MainActivity
import com.nielsen.app.sdk.AppSdk

import g3.b0_2

import i0.L_2
import i0.U_2

import java.util.concurrent.Executor

import org.json.JSONObject

// One class serving many callback interfaces; `kind` picks the behaviour and `payload` holds its captured value.
class DispatchHandler(val kind: Int, val payload: Any) : G_2, w0.q_2, F2.b_2, E2.g_2, H4.c_2, K0.l_2, q3.d_2, P0.g_2, u2.d_2, t4.m_2, f3.f_2, l0.d_2, l0.i_2 {

    /**
     * Ignores its argument and returns the captured payload cast to w0.f_2, so every call gets the
     * same object back; kind is not consulted.
     */
    override fun a(it: i0.z_2): w0.p_2 {
        return (payload as w0.f_2)
    }

    override fun accept(o: Any) {
        val entry = o as m1.a
        // Kind 20 records the sample and may forward it; any other kind hands the entry unchanged
        // to the g3.F_2 payload.
        when (kind) {
            20 -> {
                val target = payload as m1.h_2
                val sample = m1.g_2(entry.b, f2.p_2.h(entry.a, entry.c))
                // The sample is appended to target.c on every call, even when it is not forwarded
                // below.
                target.c.add(sample)
                val minTime = target.j
                // -9223372036854775807L marks an unset time
                if (minTime == -9223372036854775807L || entry.b >= minTime) {
                    target.b(sample)
                }
                return
            }
            else -> {
                (payload as g3.F_2).a(entry)
                return
            }
        }
    }

    override fun apply(o: Any): Any? {
        // Kind 7 consumes a cursor and kind 16 encodes an event; any other kind only casts its
        // input to j1.s_2 and returns it.
        when (kind) {
            7 -> {
                val cursor = o as Cursor
                val store = payload as E2.i_2
                // Kind 4 in c() feeds this branch its grouped count query, so each row holds the
                // count in column 0 and transport_name in column 1. Each row becomes one store.f
                // call tagged MESSAGE_TOO_OLD, and an empty cursor makes no calls.
                while (cursor.moveToNext()) {
                    val count = cursor.getInt(0)
                    val transportName = cursor.getString(1)
                    store.f(count, A2.c_2.MESSAGE_TOO_OLD, transportName)
                }
                return null
            }
            16 -> {
                val event = o as O

                val encoded = P_2.b.r(event)

                Log.d("FirebaseSessions", "Session Event Type: " + "SESSION_START")

                // The log line always names the same event type, whatever the event holds; the
                // encoded string is then turned into bytes with the charset d5.a.a.
                return encoded.toByteArray(d5.a.a)
            }
            else -> {
                return o as j1.s_2
            }
        }
    }

    /**
     * Returns true at the first class in the payload array that the view is an instance of, and
     * false when none match or the array is empty.
     */
    override fun b(view: View): Boolean {
        var matched = false
        var i = 0
        while (true) {
            val classes = payload as Array<Class<*>>
            if (i >= classes.size) {
                return matched
            }
            if (classes[i].isInstance(view)) {
                break
            }
            i++
        }
        matched = true
        return matched
    }

    override fun c(): Any? {
        // Kinds 3, 4 and 5 each run inside one database transaction that is committed only once
        // setTransactionSuccessful is reached. If an exception is thrown before that point, the
        // work is not committed, while finally still ends the transaction.
        when (kind) {
            3 -> {
                val store = (payload as E2.c_2) as E2.i_2
                // The metrics builder starts with null fields, an empty list and an empty string.
                // C2.b_2 receives it together with the store and an empty map, and n's result,
                // cast to A2.a, is returned.
                val metricsBuilder = n2.i_2()
                metricsBuilder.a = null
                metricsBuilder.b = ArrayList()
                metricsBuilder.c = null
                metricsBuilder.d = ""
                val map = HashMap<Any?, Any?>()
                val database = store.a()
                database.beginTransaction()
                try {
                    val result = E2.i_2.n(
                        database.rawQuery(
                            "SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                            arrayOf<String>()
                        ), C2.b_2(store, map, metricsBuilder, 3)
                    ) as A2.a
                    database.setTransactionSuccessful()
                    return result
                } finally {
                    database.endTransaction()
                }
            }
            4 -> {
                val store = (payload as E2.d_2) as E2.i_2
                // Rows older than this cutoff are counted and then deleted. For example, if
                // store.b.m() gives 1000 and store.d.d is 300, the cutoff is 700, and only rows
                // with timestamp_ms below 700 qualify.
                val cutoff = store.b.m() - store.d.d
                val database = store.a()
                database.beginTransaction()
                try {
                    val args = arrayOf<String?>(cutoff.toString())
                    // The counting query runs before the delete and uses the same argument, so the
                    // counts passed to the kind-7 handler cover the rows removed. The method
                    // returns the number of deleted rows.
                    E2.i_2.n(
                        database.rawQuery(
                            "SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                            args
                        ), DispatchHandler(7, store)
                    )
                    val delete = database.delete("events", "timestamp_ms < ?", args)
                    database.setTransactionSuccessful()
                    return delete
                } finally {
                    database.endTransaction()
                }
            }
            5 -> {
                val store = (payload as D2.j).i as E2.i_2
                val database = store.a()
                database.beginTransaction()
                try {
                    // Clearing the dropped rows and stamping last_metrics_upload_ms with
                    // store.b.m() share one transaction, so neither is committed without the
                    // other.
                    database.compileStatement("DELETE FROM log_event_dropped").execute()
                    database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.b.m()).execute()
                    database.setTransactionSuccessful()
                    return null
                } finally {
                    database.endTransaction()
                }
            }
            else -> {
                // Any other kind reads entries from store.c(A3.a(8)) and calls task.c.a(entry, 1,
                // false) once per entry; no transaction is opened here.
                val task = payload as D2.k_2
                val store = (task.b as E2.i_2)
                val entries = store.c(A3.a(8)) as Iterable<x2.j>
                for (entry in entries) {
                    task.c.a(entry, 1, false)
                }
                return null
            }
        }
    }

    /**
     * Builds one K0.f_2 per track in the group, pairing track i with indices[i], so indices needs
     * at least group.a_2 elements. A group with no tracks yields an empty result.
     */
    override fun d(index: Int, group: U_2, indices: IntArray): b0_2 {
        val builder = g3.I_2.j()
        for (trackIndex in 0 until group.a_2) {
            val support = indices[trackIndex]
            val owner = payload as K0.i_2
            builder.a(K0.f_2(index, group, trackIndex, owner, support))
        }
        return builder.h()
    }

    /**
     * Returns 1 only when the candidate's name equals owner.m or H_2.b(owner) and
     * candidate.c(owner, false) also holds; otherwise it returns 0. Because the name check runs
     * first, c is not called when the name does not match.
     */
    override fun e(o: Any): Int {
        val candidate = o as p_2
        val owner = payload as i0.o_2
        val expected = owner.m
        val name = candidate.b
        val ok = name.equals(expected) || name.equals(H_2.b(owner))
        return if (!ok || !candidate.c(owner, false)) 0 else 1
    }

    /**
     * Every dependency comes from the container; the payload serves only as the key used to look
     * up the Executor passed last.
     */
    override fun f(container: q3.s_2): Any {
        return O3.d_2(
            container.a(Context::class.java) as Context?,
            (container.a(l3.f_2::class.java) as l3.f_2).f(),
            container.d(q3.q_2.a(
                    O3.e_2::class.java)),
            container.e(V3.b_2::class.java),
            container.b(payload as q3.q_2) as Executor?
        )
    }

    override fun g(timeUs: Long): Long {
        val owner = payload as P0.u_2
        // Multiplying before dividing keeps precision; e.g. timeUs=500000 and e=48000 give 24000.
        // The bounds passed are 0 and owner.j - 1.
        return l0.u_2.k(timeUs * owner.e / 1000000L, 0L, owner.j - 1L)
    }

    /**
     * Returns false only when the permission request fails. Otherwise the content is forwarded,
     * and the result is true exactly when S_2.f returns null.
     */
    fun commitContent(connection: n2.l_2, flags: Int, bundle: Bundle?): Boolean {
        val sdkInt = Build.VERSION.SDK_INT
        var bundle = bundle
        // Flag 1 asks for read permission on the content before it is passed on
        if (sdkInt >= 25 && (flags and 1) != 0) {
            try {
                (connection.b as J.g_2).y()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return false
            }
            val inputContentInfo = (connection.b as J.g_2).s()
            // Copying the bundle leaves the caller's Bundle unchanged when the content info is
            // added, and a null bundle becomes a new empty one.
            bundle = if (bundle == null) Bundle() else Bundle(bundle)
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo as Parcelable?)
        }

        val content = connection.b as J.g_2
        // The clip carries the content's description and a single item built from u().
        val clip: ClipData = ClipData(content.getDescription(), ClipData.Item(content.u()))

        val builder: F.c_2 =
            if (sdkInt >= 31) {
                k4.h_2(clip, 2)
            } else {
                val compatBuilder = F.d_2()
                compatBuilder.b = clip
                compatBuilder.c = 2
                compatBuilder
            }

        builder.l(content.A())
        // This bundle holds the content info only when the permission branch above ran; otherwise
        // it is the caller's value, possibly null.
        builder.g(bundle)

        val contentInfo = builder.e()

        val delegateData = payload as n.v_2

        val result = S_2.f(delegateData, contentInfo)
        return result == null
    }

    override fun invoke(o: Any) {
        val target = (o) as L_2
        // Kind selects both the payload's type and which L_2 method receives it. Kinds 23 and 26
        // both call u, but kind 26 passes payload.a.N rather than the payload itself. Any other
        // kind passes the payload as a list to q.
        when (kind) {
            23 -> target.u((payload as i0.C_2))
            24 -> target.x((payload as i0.e_2))
            25 -> target.d((payload as k0.c_2))
            26 -> target.u((payload as r0.y_2).a.N)
            27 -> target.f((payload as i0.E_2))
            else -> target.q((payload as List<Nothing>))
        }
    }

    /**
     * Each branch replies exactly once, with success, error or notImplemented, and a null method
     * name also gets notImplemented. Calls that use the SDK do nothing when activity.appSdk is
     * null, yet they still reply success.
     */
    override fun onMethodCall(call: t4.l_2, reply: t4.n_2) {
        val method = call.a

        if (method != null) {
            val activity = payload as MainActivity
            when (method) {
                "init" -> {
                    // A missing or empty appId is rejected before any AppSdk is built.
                    val appId = call.a("appId") as String?
                    if (appId.isNullOrEmpty()) {
                        (reply as s4.g_2).error("INVALID_ARGUMENT", "appId is null or empty", null)
                        return
                    }

                    try {
                        val options = JSONObject()
                        options.put("appid", appId)

                        val callbackListener = a3.C_2(28)

                        // This replaces any earlier instance. If construction throws, the error is
                        // logged and replied to the caller.
                        activity.appSdk = AppSdk(activity, options, callbackListener)
                        Log.i("NielsenSDK", "Initialized successfully with appId=$appId")
                    } catch (e: Exception) {
                        Log.e("NielsenSDK", "Failed to initialize SDK", e)
                        (reply as s4.g_2).error("INIT_FAILED", e.message, null)
                        return
                    }
                    (reply as s4.g_2).success("Nielsen SDK initialized with appId: $appId")
                    return
                }

                "play" -> {
                    // Missing metadata falls back to K4.s_2.a instead of being rejected, unlike
                    // loadMetadata below.
                    val metadata = call.a("metadata") as Map<String, Any>? ?: K4.s_2.a

                    try {
                        val data = JSONObject(metadata)
                        activity.appSdk?.play(data)
                        Log.d("NielsenSDK", "Play event: $metadata")
                    } catch (e: Exception) {
                        Log.e("NielsenSDK", "Play failed", e)
                        (reply as s4.g_2).error("PLAY_FAILED", e.message, null)
                        return
                    }
                    (reply as s4.g_2).success("Play event sent")
                    return
                }

                "stop" -> {
                    // A failure here is only logged; the caller receives success either way.
                    try {
                        activity.appSdk?.stop()
                        Log.d("NielsenSDK", "Stop event sent")
                    } catch (e: Exception) {
                        Log.e("NielsenSDK", "Stop failed", e)
                    }
                    (reply as s4.g_2).success("Stop event sent")
                    return
                }

                "end" -> {
                    try {
                        // The SDK is stopped before the reference is cleared, so later play, stop
                        // and loadMetadata calls skip the SDK until init runs again. If stop
                        // throws, appSdk stays set.
                        activity.appSdk?.stop()
                        activity.appSdk = null
                        Log.d("NielsenSDK", "End session")
                    } catch (e: Exception) {
                        Log.e("NielsenSDK", "End session failed", e)
                    }
                    (reply as s4.g_2).success("End session called")
                    return
                }

                "loadMetadata" -> {
                    val metadata = call.a("metadata") as Map<String, Any>?
                    if (!metadata.isNullOrEmpty()) {
                        try {
                            val data = JSONObject(metadata)
                            activity.appSdk?.loadMetadata(data)
                            Log.d("NielsenSDK", "Metadata loaded: $metadata")
                        } catch (e: Exception) {
                            Log.e("NielsenSDK", "Load metadata failed", e)
                            (reply as s4.g_2).error("LOAD_METADATA_FAILED", e.message, null)
                            return
                        }
                        (reply as s4.g_2).success("Metadata loaded")
                        return
                    } else {
                        (reply as s4.g_2).error("INVALID_ARGUMENT", "metadata is null or empty", null)
                        return
                    }
                }

                "setPlayheadPosition" -> {
                    // A missing position is sent as 0. As with stop, a failure is only logged and
                    // success is still replied.
                    val position = call.a("position") as Int? ?: 0
                    try {
                        activity.appSdk?.setPlayheadPosition(position)
                        Log.d("NielsenSDK", "Playhead position set: $position")
                    } catch (e: Exception) {
                        Log.e("NielsenSDK", "Set playhead position failed", e)
                    }
                    (reply as s4.g_2).success("Playhead position set to $position")
                    return
                }

                else -> {
                    (reply as s4.g_2).notImplemented()
                    return
                }
            }
        }
        (reply as s4.g_2).notImplemented()
    }
}
