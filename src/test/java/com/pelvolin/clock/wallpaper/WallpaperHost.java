package com.pelvolin.clock.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.android.internal.view.BaseSurfaceHolder;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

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
        engine = (MyWallpaper.MyWallpaperEngine) Robolectric.setupService(MyWallpaper.class).onCreateEngine();
        set("mSurfaceHolder", this);
    }

    /** Shows or hides the wallpaper as the host reports it, then tells the engine. */
    void setVisible(boolean visible) throws ReflectiveOperationException {
        set("mReportedVisible", visible);
        engine.onVisibilityChanged(visible);
    }

    /** Delivers a touch as the host does: only to an engine whose window takes touches. */
    void touch(MotionEvent event) throws ReflectiveOperationException {
        if ((field("mWindowFlags").getInt(engine) & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0) {
            engine.onTouchEvent(event);
        }
    }

    private void set(String name, Object value) throws ReflectiveOperationException {
        field(name).set(engine, value);
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field field = WallpaperService.Engine.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Override
    public Canvas lockCanvas() {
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
