/*
 * Gives each test its own running content server. before() copies stubs/server/data into a
 * temporary folder, starts the server on that copy and stores its address under
 * UrlBuilder.PREF_SERVER_URL. after() stops the server and deletes the folder. While the rule is
 * active, tests change the served settings through set(), and the static waits drive the main
 * looper until the app has applied the replies.
 */
package testing;

import android.app.Application;
import android.os.Looper;

import com.pelvavex.photosuit.server.UrlBuilder;
import com.pelvavex.photosuit.util.AppUtils;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Properties;
import java.util.concurrent.Callable;

import contentserver.ContentServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the content server stand-in on a copy of stubs/server/data and points the app at it.
 */
public class ServerRule extends ExternalResource {

    /**
     * Used directly rather than as a rule, so before() and after() create and delete it
     * themselves.
     */
    private final TemporaryFolder folder = new TemporaryFolder();
    private File data;
    private ContentServer server;

    @Override
    protected void before() throws Throwable {
        folder.create();
        data = folder.newFolder("data");
        // A relative path, resolved against the working directory, so the tests must run from the
        // directory that holds stubs.
        Path source = new File("stubs/server/data").toPath();
        try (java.util.stream.Stream<Path> paths = Files.walk(source)) {
            // Files.walk yields each directory before its contents, so directories exist before
            // their files are copied; the root relativizes to an empty path and resolves to data
            // itself.
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = data.toPath().resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // The server must be serving before its address is stored, and both happen before the test
        // body builds any activity.
        server = new ContentServer(0, data).start();
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.setPrefString(app, UrlBuilder.PREF_SERVER_URL, server.url());
    }

    @Override
    protected void after() {
        server.stop();
        folder.delete();
    }

    public File data() {
        return data;
    }

    /** Changes one value of the server's settings.properties. */
    public void set(String key, String value) throws IOException {
        // set() loads the whole file, changes one key and stores it again; Properties.store drops
        // the file's own comments and key order but keeps every value.
        File file = new File(data, "settings.properties");
        Properties settings = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            settings.load(in);
        }
        settings.setProperty(key, value);
        try (FileOutputStream out = new FileOutputStream(file)) {
            settings.store(out, null);
        }
    }

    /** Lets the splash's fetch of the app data, due 2 s after it starts, run until its reply is applied. */
    public static void awaitAppData() throws Exception {
        // idleFor advances the looper clock by 2 s so the delayed fetch runs; the reply is applied
        // later, so await polls until LAST_META_DATE is non-empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> AppUtils.getPrefString(RuntimeEnvironment.getApplication(), "LAST_META_DATE", "").length() > 0);
    }

    /** Runs the main looper until the condition holds, as replies from the server arrive. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // A 10 s wall-clock budget: each round runs the tasks posted to the main looper, checks
        // the condition and sleeps 20 ms, and a timeout fails the test rather than hanging.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for the server's reply");
    }
}
