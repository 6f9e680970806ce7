package com.solranex.refractory_of_window_magazine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * The README's start command: the host's part in starting the app. Launches the launcher activity, goes through the
 * guide as a first-time user, waits on the home screen for the server's replies, prints its texts and saves a PNG.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {
    @Test
    public void start() throws Exception {
        // Native graphics look up their JNI classes on first use; do that here, not on an image loader's thread.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        Activity guide = next(start(SplashActivity.class));
        ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpager);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        waitFor(() -> guide.findViewById(R.id.btnStart) != null);
        guide.findViewById(R.id.btnStart).performClick();
        final Activity home = next(guide);
        startedService();
        final ExpandableListView list = (ExpandableListView) home.findViewById(R.id.exZaZhi);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > end);
        View root = home.getWindow().getDecorView();
        for (String text : texts(root)) System.out.println("[home] " + text);
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[home] screenshot: target/home.png");
    }
}
