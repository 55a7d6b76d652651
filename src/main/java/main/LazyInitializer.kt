package main

import com.lanbeno.client.MainActivity
import com.lanbeno.client.LanbeNoClientApplication

/** What MainActivity takes from the app's component when first used: 0 the update checker, 1 the control manager. */
class LazyInitializer(private val activity: MainActivity, private val id: Int) : () -> Any {
    override fun invoke(): Any {
        val graph = (activity.application as LanbeNoClientApplication).generatedComponent() as AppGraph
        return if (id == 0) graph.otaUpdateChecker else graph.controlManager
    }
}
