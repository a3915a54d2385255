/*
 * Routes many unrelated callbacks and helpers through one class. An integer kind, fixed by the
 * constructor, decides what the untyped delegate holds, and each method casts the delegate to the
 * type it needs, so calling a method on an instance of the wrong kind throws ClassCastException.
 * B, q, setFailure and setLoadError update fields on a t_2 owner, while sendInitialized and
 * sendBufferingUpdate build event maps for an E4.l_2 sink. h passes permission results on to a
 * FragmentManager, and beginSession, checkForegroundState and recordSessionStart keep session
 * state on a y1_2 component. The consent methods and toString work on an EnumMap keyed by F0_2.
 */
package app.session

import D0.f_2
import D0.q_2
import D0.s_2
import D0.t_2
import D0.v_2
import H0.V_2
import L0.i_2
import L0.k_2
import L0.n_2
import P.d_2
import W4.l_2
import X3.h0_2
import a3.F0_2
import a3.h_2
import a3.s0_2
import a3.y1_2
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import androidx.fragment.app.FragmentManager
import g3.I_2
import g3.X_2
import g3.Y_2
import g3.b0_2
import g3.r_2
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.net.BindException
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.EnumMap
import java.util.HashMap
import java.util.HashSet
import java.util.Objects
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.e_2
import w0.g_2

/**
 * The primary constructor stores kind and delegate as given and does not check that they match;
 * the secondary constructors below pair a fixed kind with a delegate of the right type.
 */
class SessionTaskHolder(@JvmField val kind: Int, @JvmField var delegate: Any?) :
    i_2, V_2, z2.b_2,
    M2.c_2, d_2, Z3.b_2,
    f.b_2 {

    companion object {
        /**
         * Volatile makes a write from one thread visible to reads on other threads.
         */
        @Volatile
        @JvmField
        var instance: SessionTaskHolder? = null

        // Builds the delegate that belongs to the given kind.
        private fun defaultDelegate(kind: Int): Any? {
            // Any kind not listed falls through to an empty HashSet, so kind 10 is the only kind
            // given a null delegate here.
            when (kind) {
                8 -> return CopyOnWriteArrayList<Any?>()
                10 -> return null
                18 -> return EnumMap<F0_2, h_2>(F0_2::class.java)
                // Kind 24 wraps another holder of kind 25, and that holder's delegate also comes
                // from this function.
                24 -> return SessionTaskHolder(25)
                25 -> return e3.q_2()
                26 -> {
                    val mainLooper = Looper.getMainLooper()
                    val handler: Handler
                    // From API 28 the handler comes from B.g_2.a; on older versions the
                    // three-argument constructor is reached by reflection, with no callback and
                    // the boolean set to true.
                    if (Build.VERSION.SDK_INT >= 28) {
                        handler = B.g_2.a(mainLooper)
                    } else {
                        handler = try {
                            Handler::class.java.getDeclaredConstructor(
                                Looper::class.java,
                                Handler.Callback::class.java,
                                java.lang.Boolean.TYPE
                            ).newInstance(mainLooper, null, true)
                        } catch (e: InvocationTargetException) {
                            // An exception thrown inside the constructor is unwrapped: unchecked
                            // exceptions and errors are rethrown unchanged, and a checked cause is
                            // wrapped in RuntimeException, so callers see the real failure and not
                            // the reflection wrapper.
                            val cause = e.cause
                            if (cause is RuntimeException) {
                                throw cause
                            }
                            if (cause is Error) {
                                throw cause
                            }
                            throw RuntimeException(cause)
                        } catch (e: ReflectiveOperationException) {
                            Log.w(
                                "HandlerCompat",
                                "Unable to invoke Handler(Looper, Callback, boolean) constructor",
                                e
                            )
                            Handler(mainLooper)
                        }
                    }
                    return handler
                }
                else -> return HashSet<Any?>()
            }
        }
    }

    override fun A(loadable: k_2, elapsedRealtimeMs: Long, loadDurationMs: Long, released: Boolean) {
        // Nothing to do here.
    }

    /**
     * When owner.m() is nonzero, at most one matching entry gets a() and owner.d.o is set to 1;
     * otherwise t_2.x runs, but only while owner.v is false.
     */
    override fun B(loadable: k_2, elapsedRealtimeMs: Long, loadDurationMs: Long) {
        val dataLoadable = loadable as f_2
        val owner = this.delegate as t_2
        if (owner.m() != 0L) {
            var i = 0
            while (true) {
                val entries = owner.e
                if (i >= entries.size) {
                    break
                }
                val entry = entries[i] as s_2
                // === compares references, so only an entry holding this exact loadable matches;
                // if no entry matches, none is touched, but owner.d.o is still set.
                if (entry.a.b === dataLoadable) {
                    entry.a()
                    break
                }
                i++
            }
            owner.d.o = 1
            return
        }
        if (owner.v) {
            return
        }
        t_2.x(owner)
    }

    /**
     * Each call wraps the r_2 delegate's f() map in a new Y_2 and attaches a new X_2 as its f
     * field.
     */
    fun buildState(): Y_2 {
        val map = (this.delegate as r_2).f()
        val extra = X_2()
        val state = Y_2(map)
        state.f = extra
        return state
    }

    /**
     * The q_2 work item is handed to owner.b.post instead of being run inside this call.
     */
    override fun b() {
        (this.delegate as t_2).b.post(q_2(this.delegate as t_2, 1))
    }

    /**
     * The delegate must be a ClassLoader; the interface is looked up by name on every call, and if
     * it is missing, ClassNotFoundException reaches the caller.
     */
    @Throws(ClassNotFoundException::class)
    fun consumerClass(): Class<*> {
        val loader = this.delegate as ClassLoader
        return loader.loadClass("java.util.function.Consumer")
    }

    /**
     * Registers a dynamic proxy that implements Consumer as a listener, using reflection, then
     * returns the looked-up remove method together with the component and that same proxy in a
     * W1.d_2. Calls on the proxy go to a W1.c_2 built from clazz and consumer.
     */
    fun registerWindowLayoutListener(windowLayoutComponent: Any, clazz: e_2, activity: Activity, consumer: b2.b_2): W1.d_2 {
        val args = arrayOfNulls<Any>(2)
        args[0] = activity
        val handler = W1.c_2(clazz, consumer)
        val interfaces = arrayOf<Class<*>>(consumerClass())
        // The proxy is created in the delegate loader, the same loader consumerClass uses, so its
        // interface matches the Consumer parameter type in the reflected method signatures.
        val proxy = Proxy.newProxyInstance(this.delegate as ClassLoader, interfaces, handler)
        args[1] = proxy
        windowLayoutComponent.javaClass.getMethod(
            "addWindowLayoutInfoListener",
            Activity::class.java, consumerClass()
        ).invoke(windowLayoutComponent, *args)
        val method = windowLayoutComponent.javaClass.getMethod(
            "removeWindowLayoutInfoListener",
            consumerClass()
        )
        return W1.d_2(method, windowLayoutComponent, proxy)
    }

    override fun d(completer: P.c_2): Any? {
        return (this.delegate as l_2).invoke(completer)
    }

    /**
     * The values entry holds one two-element list running from 0 to buffered; for example,
     * buffered 5000 sends values [[0, 5000]].
     */
    fun sendBufferingUpdate(buffered: Long) {
        val hashMap = HashMap<String, Any>()
        hashMap["event"] = "bufferingUpdate"
        hashMap["values"] = Collections.singletonList(Arrays.asList(*arrayOf<Number>(0, buffered)))
        (this.delegate as E4.l_2).b(hashMap)
    }

    override fun f(callback: J2.b_2) {
        (this.delegate as K2.e_2).f(callback)
    }

    /**
     * rotationCorrection is added only when it is nonzero; for example, (1920, 1080, 60000, 0)
     * sends the event, width, height and duration keys and no rotationCorrection key.
     */
    fun sendInitialized(width: Int, height: Int, duration: Long, rotationCorrection: Int) {
        val hashMap = HashMap<String, Any>()
        hashMap["event"] = "initialized"
        hashMap["width"] = width
        hashMap["height"] = height
        hashMap["duration"] = duration
        if (rotationCorrection != 0) {
            hashMap["rotationCorrection"] = rotationCorrection
        }
        (this.delegate as E4.l_2).b(hashMap)
    }

    /**
     * Kind 4 returns the package name of the Context held in the g_2 delegate's field a, and kind
     * 16 wraps the n2.l_2 delegate's b in X3.l_2. Every other kind expects a Z3.c_2 delegate and
     * wraps its value in X3.Y_2.
     */
    override fun get(): Any? {
        if (this.kind == 4) {
            val context = (this.delegate as g_2).a as Context
            val packageName = context.packageName
                ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
            return packageName
        }
        if (this.kind == 16) {
            val source = (this.delegate as n2.l_2).b as P3.b_2
            return X3.l_2(source)
        }
        val value = (this.delegate as Z3.c_2).get() as h0_2
        return X3.Y_2(value)
    }

    /**
     * Turns a map from permission to a granted Boolean into the parallel arrays that
     * onRequestPermissionsResult takes. Keys and values come from the same map in its own
     * iteration order, so index i in both arrays refers to one entry; for example, {a=true,
     * b=false} gives grantResults [0, -1].
     */
    override fun h(result: Any?) {
        val map = result as Map<String, *>
        val permissions = map.keys.toTypedArray()
        val values = ArrayList(map.values)
        val grantResults = IntArray(values.size)
        for (i in 0 until values.size) {
            // 0 means granted, -1 means denied.
            grantResults[i] = if (values[i] as Boolean) 0 else -1
        }
        val fragmentManager = this.delegate as FragmentManager
        // pollFirst removes the head launch record, so each result uses up one pending record; if
        // the queue is empty it returns null, and the result is dropped with a warning.
        val launchedInfo = fragmentManager.mLaunchedFragments.pollFirst() as FragmentManager.LaunchedFragmentInfo?
        if (launchedInfo == null) {
            Log.w("FragmentManager", "No permissions were requested for $this")
            return
        }
        val who = launchedInfo.mWho
        // If no fragment in the store has the recorded who key, the result is logged and
        // discarded.
        val fragment = fragmentManager.mFragmentStore.findFragmentByWho(who)
        if (fragment == null) {
            Log.w(
                "FragmentManager",
                "Permission request result delivered for unknown Fragment $who"
            )
            return
        }
        fragment.onRequestPermissionsResult(launchedInfo.mRequestCode, permissions, grantResults)
    }

    /**
     * A w_2 error triggers t_2.x while owner.v is false; any other error, including null, and any
     * error once v is true, is stored in owner.l instead.
     */
    fun setFailure(error: v_2?) {
        val isRestartable = error is D0.w_2
        val owner = this.delegate as t_2
        if (isRestartable && !owner.v) {
            t_2.x(owner)
        } else {
            owner.l = error
        }
    }

    /**
     * The new IOException replaces any earlier value in owner.k; the cause is attached only when
     * one is given.
     */
    fun setLoadError(message: String?, cause: IOException?) {
        val error = if (cause == null) IOException(message) else IOException(message, cause)
        (this.delegate as t_2).k = error
    }

    /**
     * Acts only when store.d0 returns true for the current time. It then sets the l flag and, if
     * this process has foreground importance, logs and records a session start at the current
     * time.
     */
    fun checkForegroundState() {
        val component = this.delegate as y1_2
        component.T()
        val runtime = component.a_2 as s0_2
        val store = runtime.e
        s0_2.g(store)
        if (store.d0(System.currentTimeMillis())) {
            val currentStore = runtime.e
            s0_2.g(currentStore)
            currentStore.l.b(true)
            val runningAppProcessInfo = ActivityManager.RunningAppProcessInfo()
            // getMyMemoryState fills the given info object for this process; only its importance
            // field is read afterwards.
            ActivityManager.getMyMemoryState(runningAppProcessInfo)
            if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                val logger = runtime.f
                s0_2.i(logger)
                logger.n.a("Detected application was in foreground")
                recordSessionStart(System.currentTimeMillis())
            }
        }
    }

    fun isDebugLoggable(): Boolean {
        val logger = (this.delegate as s0_2).f
        s0_2.i(logger)
        return Log.isLoggable(logger.d0(), Log.DEBUG)
    }

    /**
     * d0(timeMillis) is checked first; when it is true, the l flag is set and runtime.o().Y()
     * runs. After that, p is set to timeMillis in every case, and while l is set a session start
     * is recorded, which clears l whenever runtime.b() holds.
     */
    fun beginSession(timeMillis: Long, force: Boolean) {
        val component = this.delegate as y1_2
        component.T()
        component.X()
        val runtime = component.a_2 as s0_2
        val store = runtime.e
        s0_2.g(store)
        val timedOut = store.d0(timeMillis)
        val currentStore = runtime.e
        if (timedOut) {
            s0_2.g(currentStore)
            currentStore.l.b(true)
            runtime.o().Y()
        }
        s0_2.g(currentStore)
        currentStore.p.h(timeMillis)
        if (currentStore.l.a()) {
            recordSessionStart(timeMillis)
        }
    }

    /**
     * Maps a numeric code to an h_2 source: -30 gives TCF, -20 and 0 give API, -10 gives MANIFEST,
     * 30 gives INITIALIZATION, and anything else gives UNSET (code 5 stores UNSET). The result
     * overwrites any earlier entry for type.
     */
    fun setConsentSource(type: F0_2, code: Int) {
        val source = if (code != -30) {
            if (code != -20) {
                if (code != -10) {
                    if (code != 0) {
                        if (code != 30) h_2.UNSET else h_2.INITIALIZATION
                    } else h_2.API
                } else h_2.MANIFEST
            } else h_2.API
        } else h_2.TCF
        (this.delegate as EnumMap<F0_2, h_2>)[type] = source
    }

    /**
     * Returns with no effect when runtime.b() is false. Otherwise the session id is the start time
     * in whole seconds (12345678 ms gives 12345), which is sent as _sid, kept in store.q and put
     * in the _s event bundle; the l flag is then cleared.
     */
    fun recordSessionStart(timeMillis: Long) {
        val component = this.delegate as y1_2
        component.T()
        val runtime = component.a_2 as s0_2
        if (!runtime.b()) {
            return
        }
        val store = runtime.e
        s0_2.g(store)
        store.p.h(timeMillis)
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val logger = runtime.f
        s0_2.i(logger)
        logger.n.b(elapsedRealtime, "Session started, time")
        val seconds = timeMillis / 1000
        val events = runtime.m
        s0_2.h(events)
        events.e0(timeMillis, seconds, "auto", "_sid")
        s0_2.g(store)
        store.q.h(seconds)
        store.l.b(false)
        val bundle = Bundle()
        bundle.putLong("_sid", seconds)
        s0_2.h(events)
        events.b0(timeMillis, bundle, "auto", "_s")
        // TextUtils.isEmpty covers both null and an empty string, so the _ssr event carrying _ffr
        // is sent only when a real referrer value exists.
        val referrer = store.v.e()
        if (TextUtils.isEmpty(referrer)) {
            return
        }
        val referrerBundle = Bundle()
        referrerBundle.putString("_ffr", referrer)
        s0_2.h(events)
        events.b0(timeMillis, referrerBundle, "auto", "_ssr")
    }

    /**
     * When owner.s is set, an error caused by BindException is answered with n_2.d until the count
     * runs out, and any other error is wrapped in v_2 with the loadable's b.b string and stored in
     * owner.l. When s is not set, the raw error goes to owner.k. Every path other than the n_2.d
     * one returns n_2.e.
     */
    override fun q(
        loadable: k_2,
        elapsedRealtimeMs: Long,
        loadDurationMs: Long,
        error: IOException,
        errorCount: Int
    ): L0.h_2 {
        val dataLoadable = loadable as f_2
        val owner = this.delegate as t_2
        if (owner.s) {
            if (error.cause is BindException) {
                // The post-increment compares the old count: counts 0, 1 and 2 return n_2.d, and
                // the fourth BindException sees 3 and returns n_2.e; u keeps rising after that.
                if (owner.u++ >= 3) {
                    return n_2.e
                }
                return n_2.d
            }
            owner.l = v_2(dataLoadable.b.b.toString(), error)
            return n_2.e
        }
        owner.k = error
        return n_2.e
    }

    /**
     * Unlike setConsentSource, this stores the given value directly, null included, and toString
     * treats a null entry the same as a missing one.
     */
    fun setConsentValue(type: F0_2, value: h_2?) {
        (this.delegate as EnumMap<F0_2, h_2?>)[type] = value
    }

    /**
     * For kind 18 only, writes '1' followed by each type's h_2 a value in F0_2 declaration order,
     * using UNSET for missing or null entries; with two types and only the first set to API, the
     * result is '1' + API.a + UNSET.a.
     */
    override fun toString(): String {
        if (this.kind != 18) {
            return super.toString()
        }
        val sb = StringBuilder("1")
        for (type in F0_2.values()) {
            val value: h_2 =
                (this.delegate as EnumMap<F0_2, h_2?>)[type] ?: h_2.UNSET
            sb.append(value.a)
        }
        return sb.toString()
    }

    constructor(runtime: s0_2?, config: n4.d_2?) : this(20, runtime)

    /**
     * requireNonNull makes a null component fail here with NullPointerException instead of at a
     * later cast.
     */
    constructor(component: y1_2?) : this(21, Objects.requireNonNull(component))

    /**
     * The entries are copied into a new EnumMap, so later consent updates never change the
     * caller's map.
     */
    constructor(map: EnumMap<F0_2, h_2>) : this(
        18,
        EnumMap<F0_2, h_2>(F0_2::class.java).apply { putAll(map) }
    )

    /**
     * The delegate comes from defaultDelegate, so kind 10 gets null and any unlisted kind gets an
     * empty HashSet.
     */
    constructor(kind: Int) : this(kind, defaultDelegate(kind))

    constructor(initial: Boolean) : this(14, AtomicBoolean(initial))

    constructor(source: b0_2) : this(3, I_2.k(source))
}
