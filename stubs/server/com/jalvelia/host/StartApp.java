// The start command's host (README): Robolectric stands in for the device. It starts the stub
// server, creates the application and MainActivity as a user opening the app would, lets the first
// screen load from the stub server and prints what it shows. It is named so that `mvn test` alone
// does not run it: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package com.jalvelia.host;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.TestSupport;
import com.jalvelia.excalibur.data.Movie;
import com.jalvelia.excalibur.main.MainActivity;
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
    public void start() {
        TestSupport.startServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView featured = activity.findViewById(R.id.lv_featured);
        TestSupport.idleUntil(() -> featured.getAdapter().getCount() > 0);

        System.out.println("toolbar: " + activity.toolbar.getTitle());
        List<String> sections = new ArrayList<>();
        ListAdapter drawer = TestSupport.drawerList(activity).getAdapter();
        for (int i = 0; i < drawer.getCount(); i++) {
            if (drawer.getItem(i) instanceof IProfile) {
                sections.add(((IProfile) drawer.getItem(i)).getName());
            }
        }
        System.out.println("drawer: " + sections);
        for (int i = 0; i < featured.getAdapter().getCount(); i++) {
            System.out.println("featured: " + ((Movie) featured.getAdapter().getItem(i)).title);
        }
    }
}
