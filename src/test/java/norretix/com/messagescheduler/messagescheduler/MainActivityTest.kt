package norretix.com.messagescheduler.messagescheduler

import android.content.Intent
import android.widget.ListView
import norretix.com.messagescheduler.messagescheduler.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class MainActivityTest : AppTest() {

    @Test
    fun launcherIntentOpensDashboard() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        assertEquals(0, activity.findViewById<ListView>(R.id.schedule_list).count)
    }
}
