/*
 * Runs the process-wide setup when the app starts, then opens screens on request. It subscribes to
 * the event bus for page-entry events and starts the activity matching each requested page. The
 * subscription is kept in disposeBag.
 */
package com.lordabex.lordabex.android

import android.app.Application
import android.content.Context
import android.content.Intent
import com.garlevik.fliveplayer.GarlevikPlayer
import com.lordabex.lordabex.android.config.AppConfig
import com.lordabex.lordabex.android.model.CommonViewModel
import com.lordabex.lordabex.android.model.DeviceModel
import com.lordabex.lordabex.android.util.AppEvent
import com.lordabex.lordabex.android.util.AppPage
import com.lordabex.lordabex.android.util.RxPublisher
import io.reactivex.rxjava3.disposables.CompositeDisposable
import org.bratetor.common.util.CrashCatchUtil

/**
 * Sets up what the whole process shares, once, and opens the page the drawer menu asks for.
 */
class LordabexApplication : Application() {

    /**
     * Holds the page-entry subscription made in onCreate.
     */
    private val disposeBag = CompositeDisposable()

    /**
     * Setup runs in a fixed order: crash catching first, then the config context, the shared view
     * model, the player and the device listener.
     */
    override fun onCreate() {
        super.onCreate()
        CrashCatchUtil.getInstance().init(this)
        AppConfig.initContext(this)
        CommonViewModel.boot(this)
        GarlevikPlayer.boot(this)
        DeviceModel.current.startListen()

        // Each event's data is destructured as a pair of context and page name, as
        // AppEvent.enterPage describes.
        RxPublisher.listen(AppEvent.enterPage).subscribe { event ->
            val (context, page) = event as Pair<*, *>
            // Page names not listed here map to null and start nothing.
            val screen = when (page) {
                AppPage.main -> MainActivity::class.java
                AppPage.product -> ProductActivity::class.java
                AppPage.preview -> PreviewActivity::class.java
                AppPage.file -> FileActivity::class.java
                AppPage.setting -> SettingActivity::class.java
                AppPage.ballistic -> BallisticActivity::class.java
                else -> null
            }
            // Starts the activity only when the first element really is a Context and the page is
            // known; otherwise the event is ignored.
            if (context is Context && screen != null) {
                context.startActivity(Intent(context, screen))
            }
        }.disposedWith(disposeBag)
    }
}
