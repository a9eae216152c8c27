/*
 * Wraps the RuStore app-update manager in a flexible update flow and turns its results and
 * install-state callbacks into AppUpdateEvent values for onEvent. Each event passes through emit,
 * which first folds it into state with reduceAppUpdateState. check fetches update info and caches
 * it when an update is available. start consumes that cached info to launch the flow, or falls
 * back to check when there is none, and complete acts only once the stage is Downloaded. After
 * dispose, callbacks and emits are ignored.
 */
package unnamed

import android.app.Activity
import ru.rustore.sdk.appupdate.listener.InstallStateUpdateListener
import ru.rustore.sdk.appupdate.manager.factory.RuStoreAppUpdateManagerFactory
import ru.rustore.sdk.appupdate.model.AppUpdateInfo
import ru.rustore.sdk.appupdate.model.AppUpdateOptions

class AppUpdateBridge(platform: PlatformBridge, private val onEvent: (AppUpdateEvent) -> Unit) {
    private val manager = RuStoreAppUpdateManagerFactory.create(platform.activity)

    // Update type 0 is the flexible update flow
    private val flexibleOptions = AppUpdateOptions.Builder()
        .appUpdateType(0)
        .build()
    /**
     * Set only by a successful check that reports availability 2. It is cleared whenever it is
     * consumed or goes stale, so each cached info launches the flow at most once.
     */
    private var updateInfo: AppUpdateInfo? = null
    private var state = AppUpdateState()
    private var disposed = false
    /**
     * Keeps the listener registered at most once; dispose reads it to know whether to unregister.
     */
    private var listenerRegistered = false

    private val listener = InstallStateUpdateListener { installState ->
        if (disposed) return@InstallStateUpdateListener

        // Raw install status codes reported by the RuStore SDK
        when (installState.installStatus) {
            2,
            5 -> {
                emit(
                    AppUpdateEvent.Downloading(
                        downloadedBytes = installState.bytesDownloaded,
                        totalBytes = installState.totalBytesToDownload,
                    ),
                )
            }
            1 -> {
                // Dropping the cached info means a later start runs check instead of relaunching
                // the flow.
                updateInfo = null
                emit(AppUpdateEvent.Downloaded)
            }
            4 -> emit(AppUpdateEvent.Installing)
            3 -> retryWithFreshInfo()
            // Status 0 only triggers a retry mid-download; while the stage is Available, for
            // example, it is ignored.
            0 -> {
                if (state.stage == AppUpdateStage.Downloading) {
                    retryWithFreshInfo()
                }
            }
            else -> Unit
        }
    }

    fun check() {
        if (disposed) return
        // Registering before the query lets progress from a download already underway reach emit.
        registerListener()
        updateInfo = null
        emit(AppUpdateEvent.Checking)

        manager.getAppUpdateInfo()
            .addOnSuccessListener { info ->
                if (disposed) return@addOnSuccessListener

                // Availability 2 means an update can be installed
                if (info.updateAvailability != 2) {
                    updateInfo = null
                    emit(AppUpdateEvent.Unavailable)
                    return@addOnSuccessListener
                }

                updateInfo = info
                when (info.installStatus) {
                    1 -> emit(AppUpdateEvent.Downloaded)
                    4 -> emit(AppUpdateEvent.Installing)
                    2,
                    5 -> emit(AppUpdateEvent.Downloading(0L, 0L))
                    else -> emit(AppUpdateEvent.Available)
                }
            }
            .addOnFailureListener {
                if (disposed) return@addOnFailureListener
                updateInfo = null
                emit(AppUpdateEvent.Unavailable)
            }
    }

    fun start() {
        if (disposed) return
        val info = updateInfo
        if (info == null) {
            check()
            return
        }

        // Cleared before launching, so a failed or repeated start forces a fresh check rather than
        // reusing this info.
        updateInfo = null
        registerListener()
        emit(AppUpdateEvent.Downloading(0L, 0L))

        try {
            manager.startUpdateFlow(info, flexibleOptions)
                .addOnSuccessListener { resultCode ->
                    if (disposed) return@addOnSuccessListener
                    // The user declined the update
                    if (resultCode == Activity.RESULT_CANCELED) {
                        // Cancelled returns the stage to Available, then check refreshes the info
                        // so start can be called again.
                        emit(AppUpdateEvent.Cancelled)
                        check()
                    }
                }
                .addOnFailureListener {
                    if (!disposed) retryWithFreshInfo()
                }
        } catch (_: Exception) {
            // A synchronous throw is handled like an asynchronous failure: Failed, then a fresh
            // check.
            retryWithFreshInfo()
        }
    }

    fun complete() {
        if (disposed || state.stage != AppUpdateStage.Downloaded) return
        emit(AppUpdateEvent.Installing)
        try {
            manager.completeUpdate(flexibleOptions)
                .addOnFailureListener {
                    // Failed from Installing reduces back to Downloaded, so complete can be called
                    // again.
                    if (!disposed) emit(AppUpdateEvent.Failed)
                }
        } catch (_: Exception) {
            emit(AppUpdateEvent.Failed)
        }
    }

    fun dispose() {
        if (disposed) return
        disposed = true
        updateInfo = null
        if (listenerRegistered) {
            manager.unregisterListener(listener)
            listenerRegistered = false
        }
    }

    private fun registerListener() {
        if (listenerRegistered) return
        manager.registerListener(listener)
        listenerRegistered = true
    }

    private fun retryWithFreshInfo() {
        updateInfo = null
        emit(AppUpdateEvent.Failed)
        check()
    }

    private fun emit(event: AppUpdateEvent) {
        if (disposed) return
        // State is updated before onEvent, so a callback that calls back into this class sees the
        // new stage.
        state = reduceAppUpdateState(state, event)
        onEvent(event)
    }
}

/**
 * Builds each new state from the event alone, except for Failed, which depends on the current
 * stage. From Downloaded or Installing it returns to Downloaded, and otherwise to Available; for
 * example, Failed during Downloading yields Available with zero bytes.
 */
internal fun reduceAppUpdateState(
    current: AppUpdateState,
    event: AppUpdateEvent,
): AppUpdateState =
    when (event) {
        AppUpdateEvent.Checking -> AppUpdateState(stage = AppUpdateStage.Checking)
        AppUpdateEvent.Available,
        AppUpdateEvent.Cancelled,
        -> AppUpdateState(stage = AppUpdateStage.Available)
        is AppUpdateEvent.Downloading -> AppUpdateState(
            stage = AppUpdateStage.Downloading,
            downloadedBytes = event.downloadedBytes.coerceAtLeast(0L),
            totalBytes = event.totalBytes.coerceAtLeast(0L),
        )
        AppUpdateEvent.Downloaded -> AppUpdateState(stage = AppUpdateStage.Downloaded)
        AppUpdateEvent.Installing -> AppUpdateState(stage = AppUpdateStage.Installing)
        AppUpdateEvent.Failed ->
            when (current.stage) {
                AppUpdateStage.Downloaded, AppUpdateStage.Installing ->
                    AppUpdateState(stage = AppUpdateStage.Downloaded)
                else -> AppUpdateState(stage = AppUpdateStage.Available)
            }
        // Unavailable resets to the default state with zero progress.
        AppUpdateEvent.Unavailable -> AppUpdateState()
    }
