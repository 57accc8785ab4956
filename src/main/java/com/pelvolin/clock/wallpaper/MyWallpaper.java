/*
 * Runs an analog-clock live wallpaper. Each frame clears the surface and paints one of two
 * background images in turn, then the clock face, then a date plate with the zero-padded day of
 * month, then hour, minute and second hand bitmaps rotated about the clock center. The engine's
 * Handler drives a redraw loop: it starts when the wallpaper becomes visible and reschedules
 * itself every updateRate milliseconds until the wallpaper is hidden or the surface is destroyed.
 * onSurfaceChanged reads the stored screen size, builds the bitmap paint and calls SetBitmaps,
 * which picks drawable names from SharedPreferences, scales every bitmap by one shared factor and
 * fixes the clock position and center that the draw methods read. A battery receiver and a
 * double-tap listener that can open MainScreen run alongside.
 */
package com.pelvolin.clock.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import java.util.Calendar;

public class MyWallpaper extends WallpaperService {

	@Override
	public Engine onCreateEngine() {

		// Each request gets a fresh engine, and each engine keeps its own bitmaps, Handler and
		// receiver.
		return new MyWallpaperEngine();
	}

	/**
	 * Holds all drawing state. Here width and height are the stored screen size, not the surface
	 * size passed to onSurfaceChanged. x, y, centerX, centerY and clockWidth are filled in by
	 * SetBitmaps and read by the draw methods.
	 */
	public class MyWallpaperEngine extends Engine {
		static final int MSG_UPDATE_TIME = 0;
		int bateryLevel = 100;
		/**
		 * Every Draw call flips this flag, so frames alternate between backgoundImage and
		 * backgoundImage1.
		 */
		boolean change = false;
		/**
		 * Redraw period in milliseconds: at 500 the second hand is refreshed twice per second and
		 * the two background images swap on each frame.
		 */
		long updateRate = 500;
		Bitmap backgroundClock, hourHand, minuteHand, secondsHand,
				backgoundImage, date, backgoundImage1, bolt;
		Paint textPaint, handsPaint;
		Handler update;
		String dayOfMonth;
		int height, width, clockWidth, centerX, centerY, x, y;

		GestureDetector mGestureDetector;

		MyWallpaperEngine() {
			
			// Resets the reload counter read in onVisibilityChanged to 1, so after an engine is
			// created the bitmaps are reloaded on the next three times it becomes visible.
			getSharedPreferences("cc", MODE_PRIVATE).edit().putString("c", "1").apply();

			// The receiver is registered on the application context for the engine's lifetime and
			// unregistered in onDestroy.
			getApplicationContext().registerReceiver(this.mBatInfoReceiver,
					new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

			mGestureDetector = new GestureDetector(getApplicationContext(),
					new GestureListener());
			// The host delivers touches, and so the double tap, only to engines that ask for them.
			setTouchEventsEnabled(true);

			// The no-argument Handler binds to the looper of the thread constructing the engine,
			// so Draw runs on that thread.
			update = new Handler() {

				public void handleMessage(Message msg) {

					switch (msg.what) {
					case MSG_UPDATE_TIME:
						Draw();
						// A hidden engine still draws this one frame but ends the loop here;
						// onVisibilityChanged restarts it.
						if (!isVisible()) {
							break;
						}
						// Reschedule the next redraw
						long millisnow = System.currentTimeMillis();
						// Aligns the next tick to the next multiple of updateRate on the wall
						// clock. With now % 500 == 234 the delay is 266 ms, so ticks land on whole
						// and half seconds.
						long millis = updateRate
								- (millisnow % updateRate);
						update.sendEmptyMessageDelayed(MSG_UPDATE_TIME, millis);
						break;
					}
				}
			};
		}

		private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Stores the raw EXTRA_LEVEL value, or 0 when the intent lacks it; the value is
				// not divided by EXTRA_SCALE.
				bateryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				Log.e("TAG", String.valueOf(bateryLevel));

			}
		};

		/**
		 * Paints one frame back to front: background, clock face, date, hands, each later layer
		 * covering the earlier ones. Any Throwable is caught and printed, so a failed frame does
		 * not stop the Handler from scheduling the next one.
		 */
		private void Draw() {
			try {
				dayOfMonth = getDate();
				SurfaceHolder h = getSurfaceHolder();
				Canvas canvas = null;
				try {
					// lockCanvas can return null while the surface is not ready. In that case
					// nothing is drawn and unlockCanvasAndPost is skipped, since it may only
					// follow a successful lock.
					canvas = h.lockCanvas();
					if (canvas != null) {

						// CLEAR mode wipes the previous frame's pixels, alpha included, before
						// anything is redrawn.
						canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

						if (change) {

							Matrix matrix = new Matrix();
							// Centers the image on the stored screen size. When the image is
							// larger, the offsets are negative and the overflow is cropped equally
							// on both sides: a 1440-pixel-high image on a 1280 screen is shifted
							// up by 80.
							matrix.setTranslate((width - backgoundImage
									.getWidth()) / 2, (height - backgoundImage
									.getHeight()) / 2);
							canvas.drawBitmap(backgoundImage, matrix,
									handsPaint);
							change = false;

						} else {
							Matrix matrix = new Matrix();
							matrix.setTranslate((width - backgoundImage1
									.getWidth()) / 2, (height - backgoundImage1
									.getHeight()) / 2);
							canvas.drawBitmap(backgoundImage1, matrix,
									handsPaint);

							change = true;

						}
						DrawClockBackground(canvas);
						DrawDate(canvas);
						DrawMainClockHands(canvas);
					}
				} finally {
					if (canvas != null)
						h.unlockCanvasAndPost(canvas);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			// The detector needs the full event stream, down and up included, to recognize the
			// double tap that GestureListener handles.
			mGestureDetector.onTouchEvent(event);
		}

		/**
		 * Centers the date plate on the clock center and writes the day number in a band below
		 * that center. The band runs from 0.3125 to 0.4375 of the face height under centerY and is
		 * width/6 wide; for an 800-pixel face it spans centerY+250 to centerY+350, giving a text
		 * size of 100 * 2/3 ≈ 66.7.
		 */
		private void DrawDate(Canvas canvas) {
			// Draw date bitmap
			Matrix matrix2 = new Matrix();
			matrix2.postTranslate(centerX - date.getWidth() / 2, centerY
					- date.getHeight() / 2);
			canvas.drawBitmap(date, matrix2, handsPaint);

			RectF usabeRegion = new RectF(
					centerX - width / 12,
					(float) (centerY + 0.625 * backgroundClock.getHeight() / 2),
					centerX + width / 12,
					(float) (centerY + 0.875 * backgroundClock.getHeight() / 2));
			textPaint.setTextSize(usabeRegion.height() * 2f / 3);
			Rect bounds = new Rect();
			// The baseline sits half the measured glyph height below the band's center, which
			// centers the digits vertically; subtracting half of measureText centers them
			// horizontally.
			textPaint.getTextBounds(dayOfMonth, 0, dayOfMonth.length(), bounds);
			canvas.drawText(
					dayOfMonth,
					usabeRegion.centerX() - textPaint.measureText(dayOfMonth)
							/ 2,
					usabeRegion.centerY() + (bounds.bottom - bounds.top) / 2,
					textPaint);

		}

		private void DrawClockBackground(Canvas c) {
			// Draw background clock bitmap
			Matrix matrix = new Matrix();
			// A position of (-1, -1) centers the face on the stored screen size. Any other x, y is
			// the face's top-left corner as set by SetBitmaps.
			if (x == -1 && y == -1)
				matrix.setTranslate((width - backgroundClock.getWidth()) / 2,
						(height - backgroundClock.getHeight()) / 2);
			else
				matrix.setTranslate(x, y);
			c.drawBitmap(backgroundClock, matrix, handsPaint);
		}

		/**
		 * One Calendar snapshot feeds all three hands, so they agree within a frame. Each bitmap
		 * is rotated about its own center and then translated so that center lands on (centerX,
		 * centerY); swapping the two steps would rotate around the wrong point.
		 */
		private void DrawMainClockHands(Canvas canvas) {

			Calendar c = Calendar.getInstance();

			// Draw hour bitmap
			Matrix matrixh = new Matrix();
			// Calendar.HOUR runs 0–11. The hour hand moves 30 degrees per hour plus 0.5 per
			// minute, so it advances smoothly: at 3:30 the angle is 3*30 + 30*0.5 = 105 degrees.
			matrixh.postRotate(
					(float) ((c.get(Calendar.HOUR) * 30 + c
							.get(Calendar.MINUTE) * 0.5) % 360),
					hourHand.getWidth() / 2, hourHand.getHeight() / 2);
			matrixh.postTranslate(centerX - hourHand.getWidth() / 2, centerY
					- hourHand.getHeight() / 2);
			canvas.drawBitmap(hourHand, matrixh, handsPaint);

			// Draw minute bitmap
			Matrix matrixm = new Matrix();
			// Minute and second hands move 6 degrees per unit in whole steps; for example, 45
			// seconds gives 270 degrees.
			matrixm.postRotate(((c.get(Calendar.MINUTE) * 6) % 360),
					minuteHand.getWidth() / 2, minuteHand.getHeight() / 2);
			matrixm.postTranslate(centerX - minuteHand.getWidth() / 2, centerY
					- minuteHand.getHeight() / 2);
			canvas.drawBitmap(minuteHand, matrixm, handsPaint);

			// Draw second bitmap
			Matrix matrixsec = new Matrix();
			matrixsec.postRotate((float) (c.get(Calendar.SECOND) * 6) % 360,
					secondsHand.getWidth() / 2, secondsHand.getHeight() / 2);
			matrixsec.postTranslate(centerX - secondsHand.getWidth() / 2,
					centerY - secondsHand.getHeight() / 2);
			canvas.drawBitmap(secondsHand, matrixsec, handsPaint);
		}

		/**
		 * Bitmaps are reloaded only while the stored counter is below 4, and the counter rises
		 * after each attempt, failed or not. Starting from 1 it reloads at 1, 2 and 3, then stops
		 * at 4. Showing the wallpaper starts the redraw loop with an immediate message; hiding it
		 * drops any pending one.
		 */
		@Override
		public void onVisibilityChanged(boolean visible) {

			int s = Integer.parseInt(getSharedPreferences("cc", MODE_PRIVATE).getString("c", "1"));
			if (visible) {
				if (s < 4){
				try {
					SetBitmaps();
				} catch (Throwable e) {
					Toast.makeText(getApplicationContext(),
							"Error while loading wallpaper!", Toast.LENGTH_SHORT)
							.show();
				}
				s = s + 1;
				getSharedPreferences("cc", MODE_PRIVATE).edit().putString("c", String.valueOf(s)).apply();
				}
				update.sendEmptyMessage(MSG_UPDATE_TIME);
			} else {
				update.removeMessages(MSG_UPDATE_TIME);
			}
		}

		/**
		 * The surface's own width and height parameters are not used. Layout is driven by
		 * SCREEN_WIDTH and SCREEN_HEIGHT stored in MY_PREF, each defaulting to 1. handsPaint must
		 * exist before Draw, which passes it to every drawBitmap.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			Log.e("TAG", "SURFACE CHANGE");
			// this. is required because the parameters shadow the fields.
			this.width = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt(
					"SCREEN_WIDTH", 1);
			this.height = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt(
					"SCREEN_HEIGHT", 1);
			// Initiate paints
			handsPaint = new Paint();
			handsPaint.setFilterBitmap(true);
			handsPaint.setAntiAlias(true);
			// Initiate bitmaps
			try {
				// SetBitmaps must come before Draw: it creates textPaint and the bitmaps and sets
				// the clock position that Draw reads.
				SetBitmaps();
				Draw();
			} catch (Throwable e) {
				Toast.makeText(getApplicationContext(),
						"Error while loading wallpaper!", Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {

			Log.e("TAG", "SURFACE CREATE");
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			// Stops the loop so no frame is drawn into a destroyed surface; the loop restarts when
			// the engine next becomes visible.
			update.removeMessages(MSG_UPDATE_TIME);

			Log.e("TAG", "SURFACE DESTROY");
		}

		/**
		 * Undoes the constructor's setup. Pending draws are removed first so none runs on recycled
		 * bitmaps; then the receiver is unregistered and the bitmaps are released.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			update.removeMessages(MSG_UPDATE_TIME);
			getApplicationContext().unregisterReceiver(mBatInfoReceiver);
			DestroyBitmaps();
			Log.e("TAG", "DESTROY");
		}

		/**
		 * Drawable names are built from numeric preference strings. With type 1, one index pClock
		 * picks all seven images: pClock "2" loads bg2, bg2_1, ticks_c2, hour_2, min_2, sec_2 and
		 * date_2. Otherwise background, ticks, hands and widgets each choose their own index. The
		 * index used for the date plate also selects the text color in InitPaint.
		 */
		void SetBitmaps() {

			SharedPreferences preferences = getSharedPreferences("activity",
					MODE_PRIVATE);

			if (Integer.parseInt(preferences.getString("type", "0")) == 1) {// predefined
																		// clock
				SharedPreferences sharedPreferences = getSharedPreferences(
						"predefinedClock", MODE_PRIVATE);
				final int predefinedClock = Integer
						.parseInt(sharedPreferences.getString("pClock", "0"));

				backgoundImage = BitmapFactory.decodeResource(getResources(),
						MyWallpaper.this
								.getResources().getIdentifier(
										"bg" + predefinedClock, "drawable",
										MyWallpaper.this.getPackageName()));
				backgoundImage1 = BitmapFactory.decodeResource(getResources(),
						MyWallpaper.this
								.getResources().getIdentifier(
										"bg" + predefinedClock + "_1",
										"drawable",
										MyWallpaper.this.getPackageName()));
				backgroundClock = BitmapFactory.decodeResource(getResources(),
						MyWallpaper.this
								.getResources().getIdentifier(
										"ticks_c" + predefinedClock,
										"drawable",
										MyWallpaper.this.getPackageName()));
				hourHand = BitmapFactory.decodeResource(getResources(),
						MyWallpaper.this
								.getResources().getIdentifier(
										"hour_" + predefinedClock, "drawable",
										MyWallpaper.this.getPackageName()));
				minuteHand = BitmapFactory.decodeResource(getResources(),
						MyWallpaper.this
								.getResources().getIdentifier(
										"min_" + predefinedClock, "drawable",
										MyWallpaper.this.getPackageName()));
				secondsHand = BitmapFactory.decodeResource(getResources(),
						MyWallpaper.this
								.getResources().getIdentifier(
										"sec_" + predefinedClock, "drawable",
										MyWallpaper.this.getPackageName()));
				date = BitmapFactory.decodeResource(getResources(),
						MyWallpaper.this
								.getResources().getIdentifier(
										"date_" + predefinedClock,
										"drawable",
										MyWallpaper.this.getPackageName()));

				InitPaint(predefinedClock);

			} else {

				SharedPreferences shared = getSharedPreferences("previewBG",
						MODE_PRIVATE);
				final int background = Integer.parseInt(shared.getString("BG", "1"));

				SharedPreferences shared1 = getSharedPreferences(
						"previewTicks", MODE_PRIVATE);
				final int ticks = Integer
						.parseInt(shared1.getString("ticks", "1"));

				SharedPreferences shared2 = getSharedPreferences(
						"previewHands", MODE_PRIVATE);
				final int hands = Integer.parseInt(shared2.getString("hands", "1"));

				SharedPreferences shared3 = getSharedPreferences(
						"previewWidgets", MODE_PRIVATE);
				final int widget = Integer.parseInt(shared3.getString("widgets",
						"1"));

				backgoundImage = BitmapFactory.decodeResource(getResources(),
						MyWallpaper.this
								.getResources().getIdentifier("bg" + background,
										"drawable",
										MyWallpaper.this.getPackageName()));
				backgoundImage1 = BitmapFactory.decodeResource(getResources(),
						MyWallpaper.this
								.getResources().getIdentifier("bg" + background + "_1",
										"drawable",
										MyWallpaper.this.getPackageName()));
				backgroundClock = BitmapFactory.decodeResource(getResources(),
						MyWallpaper.this
								.getResources().getIdentifier("ticks_c" + ticks,
										"drawable",
										MyWallpaper.this.getPackageName()));
				hourHand = BitmapFactory.decodeResource(getResources(),
						MyWallpaper.this
								.getResources().getIdentifier("hour_" + hands,
										"drawable",
										MyWallpaper.this.getPackageName()));
				minuteHand = BitmapFactory.decodeResource(getResources(),
						MyWallpaper.this
								.getResources().getIdentifier("min_" + hands,
										"drawable",
										MyWallpaper.this.getPackageName()));
				secondsHand = BitmapFactory.decodeResource(getResources(),
						MyWallpaper.this
								.getResources().getIdentifier("sec_" + hands,
										"drawable",
										MyWallpaper.this.getPackageName()));
				date = BitmapFactory.decodeResource(getResources(),
						MyWallpaper.this
								.getResources().getIdentifier("date_" + widget,
										"drawable",
										MyWallpaper.this.getPackageName()));

				InitPaint(widget);
			}

			// A single factor, derived from the background image against the stored screen size,
			// is applied to every bitmap, so the face, hands and date plate keep their proportions
			// to the background. A factor of exactly 1 skips rescaling; otherwise
			// createScaledBitmap filters the result.
			float s = CheckDimensions(backgoundImage.getWidth(),
					backgoundImage.getHeight(), width, height);
			if (s != 1) {
				backgoundImage = Bitmap.createScaledBitmap(backgoundImage,
						(int) (backgoundImage.getWidth() * s),
						(int) (backgoundImage.getHeight() * s), true);
				backgoundImage1 = Bitmap.createScaledBitmap(backgoundImage1,
						(int) (backgoundImage1.getWidth() * s),
						(int) (backgoundImage1.getHeight() * s), true);

				backgroundClock = Bitmap.createScaledBitmap(backgroundClock,
						(int) (backgroundClock.getWidth() * s),
						(int) (backgroundClock.getHeight() * s), true);

				hourHand = Bitmap.createScaledBitmap(hourHand,
						(int) (hourHand.getWidth() * s),
						(int) (hourHand.getHeight() * s), true);

				minuteHand = Bitmap.createScaledBitmap(minuteHand,
						(int) (minuteHand.getWidth() * s),
						(int) (minuteHand.getHeight() * s), true);

				secondsHand = Bitmap.createScaledBitmap(secondsHand,
						(int) (secondsHand.getWidth() * s),
						(int) (secondsHand.getHeight() * s), true);

				date = Bitmap.createScaledBitmap(date,
						(int) (date.getWidth() * s),
						(int) (date.getHeight() * s), true);
			}

			// The face is treated as square: clockWidth serves as both width and height when
			// placing and centering it.
			clockWidth = backgroundClock.getWidth();

			if (Integer.parseInt(preferences.getString("type", "0")) == 1) {
				// Uses integer division: width 720 and clockWidth 501 give x = 360 - 250 = 110 and
				// centerX = 110 + 250 = 360.
				x = width / 2 - clockWidth / 2;
				y = height / 2 - clockWidth / 2;
				centerX = x + clockWidth / 2;
				centerY = y + clockWidth / 2;
			} else {
				// Custom clocks use the stored top-left X and Y, falling back to the centered
				// values when none is saved.
				x = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("X",
						width / 2 - clockWidth / 2);
				y = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("Y",
						height / 2 - clockWidth / 2);
				// Calculate center X Y of clock
				centerX = x + clockWidth / 2;
				centerY = y + clockWidth / 2;
			}

		}

		/**
		 * Every branch returns the same value as max(width / w, height / h), the smallest factor
		 * at which the image covers the screen on both axes. For an 800x1600 image on a 720x1280
		 * screen, ws = 0.9 and hs = 0.8; the result 0.9 yields 720x1440, filling the width and
		 * overflowing the height by 160.
		 */
		private float CheckDimensions(int w, int h, int width, int height) {
			float scale = 1;
			if (w >= width && h >= height) {
				float ws = (float) width / (float) w;
				float hs = (float) height / (float) h;
				scale = Math.max(ws, hs);
			} else {
				if (w <= width && h <= height) {
					float ws = (float) width / (float) w;
					float hs = (float) height / (float) h;
					scale = Math.max(ws, hs);
				} else {
					if (w > width && h <= height)
						scale = (float) height / (float) h;
					else {
						if (h > height && w <= width)
							scale = (float) width / (float) w;
					}
				}
			}
			return scale;
		}

		/**
		 * Widget indices 1 to 6 map to the color1 to color6 string resources, parsed by
		 * Color.parseColor; any other index leaves Paint's default black. The size of 35 set here
		 * is replaced in DrawDate, which sizes the text from the band on every frame.
		 */
		private void InitPaint(int widget) {

			textPaint = new Paint();
			textPaint.setFilterBitmap(true);
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(35f);
			switch (widget) {
			case 1:
				textPaint.setColor(Color.parseColor(MyWallpaper.this
						.getString(R.string.color1)));
				break;
			case 2:
				textPaint.setColor(Color.parseColor(MyWallpaper.this
						.getString(R.string.color2)));
				break;
			case 3:
				textPaint.setColor(Color.parseColor(MyWallpaper.this
						.getString(R.string.color3)));
				break;
			case 4:
				textPaint.setColor(Color.parseColor(MyWallpaper.this
						.getString(R.string.color4)));
				break;
			case 5:
				textPaint.setColor(Color.parseColor(MyWallpaper.this
						.getString(R.string.color5)));
				break;
			case 6:
				textPaint.setColor(Color.parseColor(MyWallpaper.this
						.getString(R.string.color6)));
				break;
			}

			// Loads the typeface from the asset path named by the interface_font string on every
			// call, that is, on every SetBitmaps.
			Typeface tf = Typeface.createFromAsset(getApplicationContext()
					.getAssets(), MyWallpaper.this
					.getString(R.string.interface_font));
			textPaint.setTypeface(tf);

		}

		private String getDate() {
			String day;
			// Pads single-digit days with a leading zero, so day 7 becomes "07" and the text is
			// always two characters.
			int d = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

			if (d < 10)
				day = "0" + String.valueOf(d);
			else
				day = String.valueOf(d);

			return day;

		}

		@SuppressWarnings("unused")
		private String getMonth() {

			String month = "";
			int m = Calendar.getInstance().get(Calendar.MONTH);
			switch (m) {
			case 0:
				month = "Jan";
				break;
			case 1:
				month = "Feb";
				break;
			case 2:
				month = "Mar";
				break;
			case 3:
				month = "Apr";
				break;
			case 4:
				month = "May";
				break;
			case 5:
				month = "Jun";
				break;
			case 6:
				month = "Jul";
				break;
			case 7:
				month = "Aug";
				break;
			case 8:
				month = "Sep";
				break;
			case 9:
				month = "Oct";
				break;
			case 10:
				month = "Nov";
				break;
			case 11:
				month = "Dec";
				break;
			}

			return month;
		}

		/**
		 * Each bitmap is recycled and nulled only if present, so this can run when some or none of
		 * them were loaded.
		 */
		private void DestroyBitmaps() {

			if (backgroundClock != null) {
				backgroundClock.recycle();
				backgroundClock = null;
			}

			if (hourHand != null) {
				hourHand.recycle();
				hourHand = null;
			}

			if (minuteHand != null) {
				minuteHand.recycle();
				minuteHand = null;
			}

			if (secondsHand != null) {
				secondsHand.recycle();
				secondsHand = null;
			}

			if (backgoundImage != null) {
				backgoundImage.recycle();
				backgoundImage = null;
			}

			if (backgoundImage1 != null) {
				backgoundImage1.recycle();
				backgoundImage1 = null;
			}

			if (date != null) {
				date.recycle();
				date = null;
			}

			if (bolt != null) {
				bolt.recycle();
				bolt = null;
			}
		}

		private class GestureListener extends GestureDetector.SimpleOnGestureListener {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {

				try {
					if (getSharedPreferences("MY_PREF", MODE_PRIVATE)
							.getBoolean("cbx", true)) {
						Intent mainScreenIntent = new Intent(MyWallpaper.this,
								MainScreen.class);
						mainScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mainScreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(mainScreenIntent);
					}

				} catch (Exception ex) {
				}

				return true;
			}
		}

	}

}
