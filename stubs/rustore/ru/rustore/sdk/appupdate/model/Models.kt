// Stand-in for the RuStore app-update SDK's models (see RuStoreAppUpdateStandIn.kt).
package ru.rustore.sdk.appupdate.model

class AppUpdateInfo(val updateAvailability: Int, val installStatus: Int, internal val size: Long)

class InstallState(val installStatus: Int, val bytesDownloaded: Long, val totalBytesToDownload: Long)

class AppUpdateOptions private constructor(val appUpdateType: Int) {
    class Builder {
        private var type = 0

        fun appUpdateType(type: Int) = apply { this.type = type }

        fun build() = AppUpdateOptions(type)
    }
}
