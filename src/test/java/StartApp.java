/*
 * Resolves the launcher activity from the package manager and runs it through Robolectric's setup
 * lifecycle. It then polls until the app data has arrived, the category JSON has been stored and,
 * if possible, the third More Apps icon has loaded. Finally it prints the visible texts and
 * renders the window's decor view into a PNG file.
 */
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvavex.photosuit.util.AppUtils;
import com.smartmob.mehndi.design.latest.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import testing.ServerRule;


/**
 * Starts the app as Android does, with the content server stand-in running: MyApplication, then the
 * launcher entry's activity. Waits for the splash's requests, prints what it shows and saves a
 * screenshot to target/splash.png. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launcher intent instead of being named here, so the test starts
        // whichever activity the manifest marks as the launcher.
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and making it visible, so its
        // views are attached and laid out.
        Activity splash = Robolectric.buildActivity(type, launcher).setup().get();

        ServerRule.awaitAppData();
        // A non-empty category_json_data preference shows that the category response has been
        // received and stored.
        ServerRule.await(() -> AppUtils.getPrefString(app, "category_json_data", "").length() > 0);
        try {
            // await reports a timeout as an AssertionError. Catching it lets the test go on with
            // the icon missing.
            ServerRule.await(() -> ((ImageView) splash.findViewById(R.id.img_moreapps_3)).getDrawable() != null);
        } catch (AssertionError ignored) {
            // the icons are optional for the printout
        }

        System.out.println("Screen: " + splash.getClass().getSimpleName());
        System.out.println("Menu: " + texts(splash.findViewById(R.id.lyStart)) + texts(splash.findViewById(R.id.lyIdeas))
                + texts(splash.findViewById(R.id.lymywork)));
        System.out.println("More Apps: " + texts(splash.findViewById(R.id.txt_moreapps_1)) + texts(splash.findViewById(R.id.txt_moreapps_2))
                + texts(splash.findViewById(R.id.txt_moreapps_3)));

        View root = splash.getWindow().getDecorView();
        // Uses the size from the layout done during setup. A width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory. The target folder must exist,
        // or FileOutputStream throws.
        File file = new File("target/splash.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first. A TextView, Buttons included, gives its text in brackets without
     * descending further, a ViewGroup joins its children's results, and any other view gives the
     * empty string. A layout holding an icon and a label Start yields [Start].
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return "[" + ((TextView) view).getText() + "]";
        }
        StringBuilder found = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found.toString();
    }
}
