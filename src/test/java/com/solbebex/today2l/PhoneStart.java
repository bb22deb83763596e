/*
 * Launches MainActivity through Phone.launch and draws its whole decor view into an ARGB bitmap,
 * using the native graphics mode so the drawn pixels are real. It writes that bitmap as a PNG,
 * then prints either the caption of each visible row or the message shown in place of the list. It
 * asserts nothing, so it only fails if launching, drawing or writing fails.
 */
package com.solbebex.today2l;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: starts the app as a phone does, saves target/screen.png and
 * prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {

    @Test
    public void start() throws Exception {
        MainActivity main = Phone.launch();
        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's size, which is set because launch has already made the
        // window visible.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target must already exist there or
        // opening the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Activity: " + main.getClass().getName());
        System.out.println("Title: " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        System.out.println("Tabs: " + text(main, R.id.lblLvwMtb) + " | " + text(main, R.id.lblLvwMsn)
                + " | " + text(main, R.id.lblLvwMtc));
        ListView lvw = main.findViewById(R.id.lvw);
        if (lvw.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < lvw.getChildCount(); i++) {
                TextView cap = lvw.getChildAt(i).findViewById(R.id.item_cap);
                // A row with no item_cap view prints as an empty Row line.
                System.out.println("Row: " + (cap != null ? cap.getText() : ""));
            }
        } else {
            System.out.println("List: " + text(main, R.id.lblMsg));
        }
        System.out.println("Screen: target/screen.png");
    }

    /**
     * text casts the view to TextView, so it suits only ids of TextView widgets.
     */
    private static CharSequence text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText();
    }
}
