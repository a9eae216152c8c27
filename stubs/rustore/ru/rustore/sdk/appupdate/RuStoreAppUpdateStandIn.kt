// Stand-in for the RuStore app-update SDK (ru.rustore.sdk.appupdate), which no registry here serves.
// It holds only the members that AppUpdateBridge calls. With no setting it answers "no update"; the
// JVM system property torlevel.app.update=<bytes> makes it offer an update of that size, whose
// download it then reports through the install-state listeners (downloading, then downloaded), and
// completeUpdate reports installing.
@file:JvmName("RuStoreAppUpdateStandIn")

package ru.rustore.sdk.appupdate

import android.os.Handler
import android.os.Looper
import ru.rustore.sdk.appupdate.listener.InstallStateUpdateListener
import ru.rustore.sdk.appupdate.model.AppUpdateInfo
import ru.rustore.sdk.appupdate.model.AppUpdateOptions
import ru.rustore.sdk.appupdate.model.InstallState

/** A finished task: its listeners run at once with its result or its error. */
class Task<T> internal constructor(private val result: T?, private val error: Throwable?) {
    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> {
        @Suppress("UNCHECKED_CAST")
        if (error == null) listener.onSuccess(result as T)
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> {
        if (error != null) listener.onFailure(error)
        return this
    }
}

fun interface OnSuccessListener<T> { fun onSuccess(result: T) }

fun interface OnFailureListener { fun onFailure(error: Throwable) }

class RuStoreAppUpdateManager internal constructor() {
    private val listeners = mutableListOf<InstallStateUpdateListener>()
    private val main = Handler(Looper.getMainLooper())
    private val updateSize: Long? get() = System.getProperty("torlevel.app.update")?.toLongOrNull()
    private var downloaded = false

    fun getAppUpdateInfo(): Task<AppUpdateInfo> {
        val size = updateSize
        return Task(
            when {
                size == null -> AppUpdateInfo(UPDATE_NOT_AVAILABLE, STATUS_UNKNOWN, 0L)
                downloaded -> AppUpdateInfo(UPDATE_AVAILABLE, STATUS_DOWNLOADED, size)
                else -> AppUpdateInfo(UPDATE_AVAILABLE, STATUS_UNKNOWN, size)
            },
            null,
        )
    }

    /** Starts the download of [info]'s update; its progress arrives through the listeners. */
    fun startUpdateFlow(info: AppUpdateInfo, options: AppUpdateOptions): Task<Int> {
        if (info.updateAvailability != UPDATE_AVAILABLE) return Task(null, IllegalStateException("no update"))
        val total = info.size
        report(InstallState(STATUS_DOWNLOADING, 0L, total), 300)
        report(InstallState(STATUS_DOWNLOADING, total / 2, total), 600)
        report(InstallState(STATUS_DOWNLOADED, total, total), 900) { downloaded = true }
        return Task(RESULT_OK, null)
    }

    fun completeUpdate(options: AppUpdateOptions): Task<Unit> {
        if (!downloaded) return Task(null, IllegalStateException("nothing downloaded"))
        report(InstallState(STATUS_INSTALLING, 0L, 0L), 0)
        return Task(Unit, null)
    }

    fun registerListener(listener: InstallStateUpdateListener) {
        listeners += listener
    }

    fun unregisterListener(listener: InstallStateUpdateListener) {
        listeners -= listener
    }

    private fun report(state: InstallState, delayMillis: Long, before: () -> Unit = {}) {
        main.postDelayed({
            before()
            listeners.toList().forEach { it.onStateUpdated(state) }
        }, delayMillis)
    }

    private companion object {
        const val UPDATE_NOT_AVAILABLE = 1
        const val UPDATE_AVAILABLE = 2
        const val STATUS_UNKNOWN = 0
        const val STATUS_DOWNLOADED = 1
        const val STATUS_DOWNLOADING = 2
        const val STATUS_INSTALLING = 4
        const val RESULT_OK = -1
    }
}
