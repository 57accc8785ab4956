package com.pelvolin.clock.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.android.internal.view.BaseSurfaceHolder;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the wallpaper host's part for MyWallpaper, which no host runs here: it creates the service,
 * gets its engine as the host does, and gives the engine a surface whose canvas draws into a
 * screen-sized bitmap.
 */
class WallpaperHost extends BaseSurfaceHolder {
    final Bitmap frame;
    final MyWallpaper.MyWallpaperEngine engine;

    WallpaperHost(int width, int height) throws ReflectiveOperationException {
        frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The service's own onCreateEngine is called, as a host would. The next step then replaces
        // the engine's mSurfaceHolder with this object, so every canvas the engine locks draws
        // into frame.
        engine = (MyWallpaper.MyWallpaperEngine) Robolectric.setupService(MyWallpaper.class).onCreateEngine();
        set("mSurfaceHolder", this);
    }

    /** Gives the engine its surface and shows the wallpaper, as the host does, and lets the first frame be drawn. */
    Bitmap show() throws ReflectiveOperationException {
        // The size comes before visibility, so the first frame is drawn at the full screen size.
        engine.onSurfaceChanged(this, PixelFormat.RGBA_8888, frame.getWidth(), frame.getHeight());
        setVisible(true);
        shadowOf(Looper.getMainLooper()).idle();
        return frame;
    }

    /** Shows or hides the wallpaper as the host reports it, then tells the engine. */
    void setVisible(boolean visible) throws ReflectiveOperationException {
        set("mReportedVisible", visible);
        // mReportedVisible is set first because the engine's isVisible reads that field.
        engine.onVisibilityChanged(visible);
    }

    /** Delivers a touch as the host does: only to an engine whose window takes touches. */
    void touch(MotionEvent event) throws ReflectiveOperationException {
        // setTouchEventsEnabled(false) sets FLAG_NOT_TOUCHABLE in these flags, and a host then
        // delivers no touches.
        if ((field("mWindowFlags").getInt(engine) & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0) {
            engine.onTouchEvent(event);
        }
    }

    private void set(String name, Object value) throws ReflectiveOperationException {
        field(name).set(engine, value);
    }

    private static Field field(String name) throws NoSuchFieldException {
        // The fields are private to WallpaperService.Engine, so they are looked up there and not
        // on the subclass.
        Field field = WallpaperService.Engine.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Override
    public Canvas lockCanvas() {
        // Every lock draws straight onto frame, and unlocking posts nothing, so frame holds the
        // last drawing.
        return new Canvas(frame);
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
    }

    @Override
    public void onUpdateSurface() {
    }

    @Override
    public void onRelayoutContainer() {
    }

    @Override
    public boolean onAllowLockCanvas() {
        // Locking is always allowed and the surface is never still being created, so the engine
        // may draw at once.
        return true;
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }
}
