package com.samsung.everglades.video;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program (README's start command; not part of the test run): the store server
 * stand-in on a free port, the app's launcher activity, the hub app's answer with that server as
 * the store; then prints the texts on screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartExample {

    @Test
    public void start() throws Exception {
        StoreHost.startServer();
        try {
            ActivityController<? extends Activity> controller = StoreHost.launch();
            final Activity activity = controller.get();
            StoreHost.answerCountryCode(activity);
            // The rows are in once the promotions are set; then their images get 2 s to come.
            final View promotion = activity.findViewById(R.id.iv_promotion_main_frame);
            StoreHost.waitFor(() -> promotion.getContentDescription() != null, 20000);
            StoreHost.waitFor(() -> false, 2000);

            View root = activity.getWindow().getDecorView().getRootView();
            System.out.println("Texts on screen:");
            for (String text : StoreHost.texts(root, true)) {
                System.out.println(text);
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen written to " + png.getPath());
        } finally {
            StoreHost.stopServer();
        }
    }
}
