package testing;

import android.app.WallpaperManager;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * The device's wallpaper service, which this Robolectric build can't start on SDK 35: it reports
 * a phone's desired wallpaper size.
 */
@Implements(WallpaperManager.class)
public class DeviceWallpaper {

    /**
     * Left empty so the manager's own static setup never runs.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static WallpaperManager getInstance(Context context) {
        // Each call gets a new shadowed instance rather than one shared manager.
        return Shadow.newInstanceOf(WallpaperManager.class);
    }

    @Implementation
    protected int getDesiredMinimumWidth() {
        // The 1080 by 1920 size is fixed, whatever the display's size.
        return 1080;
    }

    @Implementation
    protected int getDesiredMinimumHeight() {
        return 1920;
    }
}
