package com.pridara.productions.tubego;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.pridara.productions.tubego.default_videos.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The app's start on this machine (README): launches Home as Android would, against the stand-in
 * API server, prints what it shows and writes a picture of the screen to target/home.png. Not a
 * test; its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchHome {

    @Test
    public void launch() throws Exception {
        // This class has no @Before, so the server is started here.
        TestSupport.startServer();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        TestSupport.waitUntil("the Home list", () -> {
            // The first child of the pager is taken as the Home page, which is the only one shown
            // at launch.
            RecyclerView list = (RecyclerView) pager.getChildAt(0).findViewById(R.id.videoList);
            return list.getChildCount() > 1;
        });
        RecyclerView list = (RecyclerView) pager.getChildAt(0).findViewById(R.id.videoList);
        // Waits for the first thumbnail so the picture shows an image and not the placeholder.
        TestSupport.waitUntil("the first thumbnail", () -> ((ImageView) list.getChildAt(0).findViewById(R.id.imgVideo)).getDrawable() != null);

        System.out.println("Toolbar: " + ((Toolbar) home.findViewById(R.id.toolbar_actionbar)).getTitle());
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabs);
        StringBuilder tabTitles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabTitles.append(i == 0 ? "" : " | ").append(tabs.getTabAt(i).getText());
        }
        System.out.println("Tabs: " + tabTitles);
        for (String title : TestSupport.texts(list, R.id.imgTitle)) {
            System.out.println("Row: " + title);
        }

        View screen = home.getWindow().getDecorView();
        // Sized to the decor view, so the picture covers the whole window including the toolbar
        // and tabs.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The thumbnails' fade-in starts at their first drawing: draw, let it finish, draw again.
        screen.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.draw(new Canvas(bitmap));
        // FileOutputStream fails if target/ does not exist under the working directory.
        try (OutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality argument of 100 changes nothing.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/home.png");
    }
}
