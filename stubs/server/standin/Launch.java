package standin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: does the host's part of Android for this app under Robolectric. It launches
 * WellcomeActivity as the launcher does, follows every activity the app starts, and for each
 * screen writes a PNG under target/screens/ and prints the texts it shows. Run it with
 * {@code mvn -q test -Dtest=Launch}. With {@code -Dlogin=account:password} it types those into
 * the login screen (server 127.0.0.1, the CMS stand-in) and presses the login button, as a user
 * would. It is not a test and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launch {

    private int shot;

    @Test
    public void start() throws Exception {
        Host.newProcess();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.pelrivex", "com.pelrivex.WellcomeActivity");
        String login = System.getProperty("login");
        Activity activity = Host.start(intent);
        while (activity != null) {
            settle();
            show(activity);
            if (login != null && activity.getClass().getSimpleName().equals("LoginActivity")) {
                String[] ap = login.split(":", 2);
                type(activity, "serveripEdittext", "127.0.0.1");
                type(activity, "accountEdittext", ap[0]);
                type(activity, "pwdEdittext", ap[1]);
                login = null;
                System.out.println("-- login as " + ap[0]);
                find(activity, "loginInRel").performClick();
                settle();
                show(activity);
            }
            activity = Host.follow(activity);
        }
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Host.idle();
        }
    }

    private static View find(Activity a, String id) {
        return a.findViewById(a.getResources().getIdentifier(id, "id", "com.pelrivex"));
    }

    private static void type(Activity a, String id, String text) {
        ((EditText) find(a, id)).setText(text);
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        String name = String.format("%02d-%s", ++shot, activity.getClass().getSimpleName());
        System.out.println("== " + name + (activity.isFinishing() ? " (finishing)" : ""));
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        texts(root);
    }

    private static void texts(View v) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                System.out.println("   " + t.toString().replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i));
            }
        }
    }
}
