/*
 * Main screen: a navigation drawer with four entries switches the content between four fragments.
 * Drawer identifiers 0 to 3 double as indexes into the parallel arrays fragmentClasses and
 * titleResIds. selectedIndex holds the current index, so the drawer order and both arrays must
 * stay in step. onCreate shows the fragment at selectedIndex and builds the drawer; on a fresh
 * start, not a restore, it also triggers an Umeng update check. onResume reapplies the title. Back
 * presses close an open drawer first; otherwise a second press within two seconds exits.
 */
package com.jalvelia.excalibur.main;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.featured.FeaturedFragment;
import com.jalvelia.excalibur.category.CategoryFragment;
import com.jalvelia.excalibur.mine.MineFragment;
import com.jalvelia.excalibur.ui.ContentActivity;
import com.jalvelia.excalibur.ui2.ToastUtil;
import com.jalvelia.excalibur.ui2.Utils;
import com.jalvelia.excalibur.update.UpdateChecker;
import com.jalvelia.excalibur.widget.ProfileDrawerItemView;
import com.jalvelia.excalibur.zhuifan.ZhuifanFragment;
import com.umeng.update.UmengUpdateAgent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainActivity extends ContentActivity {

  private static final Logger logger = LoggerFactory.getLogger(MainActivity.class);

  /**
   * Index of the section on screen; it starts at 0 (featured) and this class never reads it back
   * from savedInstanceState, so it is 0 again after recreation.
   */
  private int selectedIndex = 0;

  /**
   * Entry order must match the drawer identifiers and titleResIds one for one.
   */
  private static final Class[] fragmentClasses = new Class[]{FeaturedFragment.class, ZhuifanFragment.class, CategoryFragment.class, MineFragment.class};

  private static final int[] titleResIds = new int[]{R.string.featured, R.string.zhuifan, R.string.category, R.string.my};

  private Drawer drawer; //左侧滑动菜单

  /**
   * Starting at 0 means the first press is always far more than 2000 ms later, so it only shows
   * the toast.
   */
  private long lastBackPressTime = 0; //上一次按返回键的时间

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentFragment(fragmentClasses[selectedIndex]);

    // Blank spacer header placed above the drawer items, 35dp tall; e.g. at density 3.0 that is
    // 105 px.
    View header = new View(MainActivity.this);
    header.setLayoutParams(new AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT,
            Utils.dpToPx(this, 35.0F)));

    drawer = new DrawerBuilder(MainActivity.this)
            .withToolbar(toolbar)
            .withHeader(header)
            .withHeaderDivider(false)
            .addDrawerItems(
                            new ProfileDrawerItemView()
                                    .withIdentifier(0)
                                    .withIcon(getResources().getDrawable(R.drawable.menu_feature))
                                    .withName(getString(R.string.featured))
            )
            .addDrawerItems(
                            new ProfileDrawerItemView()
                                    .withIdentifier(1)
                                    .withIcon(getResources().getDrawable(R.drawable.menu_zhuifan))
                                    .withName(getString(R.string.zhuifan))
            )
            .addDrawerItems(
                            new ProfileDrawerItemView()
                                    .withIdentifier(2)
                                    .withIcon(getResources().getDrawable(R.drawable.menu_category))
                                    .withName(getString(R.string.category))
            )
            .addDrawerItems(
                            new ProfileDrawerItemView()
                                    .withIdentifier(3)
                                    .withIcon(getResources().getDrawable(R.drawable.menu_my))
                                    .withName(getString(R.string.my))
            )
            .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
              @Override
              public boolean onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem) {
                // Identifiers are set to 0 to 3 in the builder above, so this value indexes both
                // arrays directly.
                int identifier = drawerItem.getIdentifier();
                logger.debug("onItemClick. identifier = {}", identifier);
                if (identifier != selectedIndex) { //another menu item is selected
                  selectedIndex = identifier;
                  // Tapping the item already selected skips this block, so the current fragment is
                  // not recreated.
                  setContentFragment(fragmentClasses[selectedIndex]);
                  setTitle(titleResIds[selectedIndex]);
                }

                return false; //false to close drawer
              }
            })
            .withSelectedItem(selectedIndex)
            .withSavedInstance(savedInstanceState)
            .build();

    // setStatusBarColor exists only from API 21, so older devices skip the recolouring.
    if (Build.VERSION.SDK_INT >= 21) { //5.0
      getWindow().setStatusBarColor(Color.BLACK);
    }
    toolbar.setNavigationIcon(R.drawable.menu_icon);

    if (savedInstanceState == null) { //not called due to screen rotation
      UpdateChecker updateChecker = new UpdateChecker(MainActivity.this);
      UpdateChecker.logger.debug("auto check.");
      // Marked as an automatic check before the Umeng update call is made with the checker's
      // context.
      updateChecker.autoCheck = true;
      UmengUpdateAgent.update(updateChecker.context);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Reapplied on every resume from the current index, so the title follows the last drawer
    // choice.
    setTitle(titleResIds[selectedIndex]);
  }

  @Override
  public void onBackPressed() {
    if (drawer.isDrawerOpen()) { //close drawer if open
      drawer.closeDrawer();
    } else {
      long currentTime = System.currentTimeMillis();
      // A second press within 2000 ms exits; e.g. presses at t=0 and t=1500 exit, while t=0 and
      // t=2500 only show the toast again and restart the window from 2500.
      if (currentTime - lastBackPressTime > 2000L) {
        ToastUtil.showExitToast(this.getApplicationContext());
        lastBackPressTime = currentTime;
      } else {
        super.onBackPressed();
        getApplication().onTerminate();
      }

    }
  }
}
