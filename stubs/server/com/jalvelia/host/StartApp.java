// The start command's host (README): Robolectric stands in for the device. It starts the stub
// server, creates the application and MainActivity as a user opening the app would, lets the first
// screen load from the stub server and prints what it shows. It is named so that `mvn test` alone
// does not run it: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package com.jalvelia.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.data.Movie;
import com.jalvelia.excalibur.main.MainActivity;
import com.jalvelia.stubserver.StubServer;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        StubServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView featured = activity.findViewById(R.id.lv_featured);
        for (long end = System.currentTimeMillis() + 15000;
                featured.getAdapter().getCount() == 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        System.out.println("toolbar: " + activity.toolbar.getTitle());
        List<String> sections = new ArrayList<>();
        collectDrawerSections(activity.getWindow().getDecorView(), sections);
        System.out.println("drawer: " + sections);
        for (int i = 0; i < featured.getAdapter().getCount(); i++) {
            System.out.println("featured: " + ((Movie) featured.getAdapter().getItem(i)).title);
        }
    }

    private static void collectDrawerSections(View view, List<String> names) {
        if (view instanceof ListView) {
            ListAdapter adapter = ((ListView) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof IProfile) {
                    names.add(((IProfile) adapter.getItem(i)).getName());
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectDrawerSections(((ViewGroup) view).getChildAt(i), names);
            }
        }
    }
}
