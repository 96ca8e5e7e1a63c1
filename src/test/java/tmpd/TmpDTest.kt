package tmpd
import android.os.Looper
import com.client.main.HomeActivity
import com.lf.camera.peachair.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
@RunWith(RobolectricTestRunner::class)
class TmpDTest {
    @Test fun t() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        println("FRAGS0 " + home.supportFragmentManager.fragments)
        for (id in listOf(R.id.ll_two, R.id.ll_three, R.id.ll_four)) {
            home.findViewById<android.view.View>(id).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            println("FRAGS " + home.supportFragmentManager.fragments)
        }
        home.onBackPressed()
        println("FIN " + home.isFinishing)
    }
}
