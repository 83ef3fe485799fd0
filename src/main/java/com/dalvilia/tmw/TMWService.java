/*
 * Adds a full-screen overlay view to the window manager on each bind and then keeps it in step
 * with the bound core. Every setter stores its value on the view and invalidates it, and onDraw
 * repaints from those fields. The view stays hidden until showWatermark and is removed from the
 * window manager when the service is destroyed. Drawing places the image at a cell centre, then
 * puts the text either once at its own cell or tiled across a rotated area larger than the screen.
 */
package com.dalvilia.tmw;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * The service that shows the watermark: while a core is bound to it, a view over the whole screen
 * (an overlay window that takes no touches) draws the core's text, tiled over the screen or in
 * one cell of a 3x3 grid, and its image, with the core's alpha, size, spacing, colour, border and
 * angles. With "TMW_screenCapture" the window is secure, so the screen can't be captured.
 */
public class TMWService extends Service {
    private static final String TAG = "TMWService";

    /** Hands the bound core this service. */
    public class LocalBinder extends Binder {
        TMWService getService() {
            return TMWService.this;
        }
    }

    /**
     * One binder serves every client and hands out this service object, so the core calls it
     * directly; that cast works only inside this process.
     */
    private final IBinder binder = new LocalBinder();
    private WindowManager windowManager;
    /**
     * Package-visible view whose fields the setters write directly; since they change view state,
     * they belong on the main thread.
     */
    WatermarkView view;

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        view = new WatermarkView(this);
        // Starts hidden, so nothing shows until the core, once connected, calls showWatermark.
        view.setVisibility(View.GONE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The window never takes focus or touches, so input reaches the app below, and it is laid
        // out over the whole screen.
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        if (intent.getBooleanExtra("TMW_screenCapture", false)) {
            flags |= WindowManager.LayoutParams.FLAG_SECURE;
        }
        // TYPE_APPLICATION_OVERLAY only exists from Android O on; older releases use TYPE_PHONE
        // for the same overlay.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                type, flags, PixelFormat.TRANSLUCENT);
        // Each bind tries addView. If that fails, for instance without overlay permission or
        // because an earlier bind already attached the view, the failure is only logged. The
        // binder is still returned, so the core connects while nothing is drawn.
        try {
            windowManager.addView(view, params);
        } catch (RuntimeException e) {
            Log.w(TAG, "no overlay window: " + e);
        }
        return binder;
    }

    @Override
    public void onDestroy() {
        // Checks attachment because addView may have failed, and removeView throws for a view the
        // window manager doesn't hold.
        if (view.isAttachedToWindow()) {
            windowManager.removeView(view);
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Asks for a new layout and redraw, since the cell positions and the tiling read width and
        // height at draw time and rotation changes them.
        view.requestLayout();
        view.invalidate();
    }

    public void showWatermark() {
        view.setVisibility(View.VISIBLE);
    }

    public void hideWatermark() {
        view.setVisibility(View.GONE);
    }

    public void setText(String text) {
        // Null is stored as an empty string, which onDraw treats as no text.
        view.text = text == null ? "" : text;
        view.invalidate();
    }

    public void setImageUri(String uri) {
        // Clears the old image first, so an empty or unreadable URI leaves no image rather than
        // the previous one.
        view.image = null;
        if (uri != null && uri.length() > 0) {
            // A value starting with "/" is read as a file path and anything else as a URI through
            // the content resolver. The stream is closed either way, and decodeStream may yield
            // null, which onDraw skips.
            try (InputStream in = uri.startsWith("/") ? new FileInputStream(uri)
                    : getContentResolver().openInputStream(Uri.parse(uri))) {
                view.image = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.w(TAG, "image " + uri + ": " + e);
            }
        }
        view.invalidate();
    }

    /**
     * The view's own alpha, from 0 (clear) to 1 (opaque), applies to image and text alike.
     */
    public float getAlpha() {
        return view.getAlpha();
    }

    public void setAlpha(float alpha) {
        view.setAlpha(alpha);
    }

    public int getTextSpacing() {
        return view.textSpacing;
    }

    public void setTextSpacing(int spacing) {
        view.textSpacing = spacing;
        view.invalidate();
    }

    public float getTextSize() {
        return view.textSize;
    }

    public void setTextSize(float size) {
        view.textSize = size;
        view.invalidate();
    }

    public int getTextAngle() {
        return view.textAngle;
    }

    public void setTextAngle(int angle) {
        view.textAngle = angle;
        view.invalidate();
    }

    public int getImageAngle() {
        return view.imageAngle;
    }

    public void setImageAngle(int angle) {
        view.imageAngle = angle;
        view.invalidate();
    }

    public void setRepetitionMode(boolean repetition) {
        view.repetition = repetition;
        view.invalidate();
    }

    public void setTextPosition(int column, int row) {
        view.textColumn = column;
        view.textRow = row;
        view.invalidate();
    }

    public void setImagePosition(int column, int row) {
        view.imageColumn = column;
        view.imageRow = row;
        view.invalidate();
    }

    public void setTextVisibility(boolean visible) {
        view.textVisible = visible;
        view.invalidate();
    }

    public void setImageVisibility(boolean visible) {
        view.imageVisible = visible;
        view.invalidate();
    }

    public void setTextBorder(boolean border) {
        view.textBorder = border;
        view.invalidate();
    }

    /** A colour Color.parseColor reads (#RRGGBB, #AARRGGBB or a name); another keeps the last. */
    public void setTextColor(String color) {
        try {
            view.fill.setColor(Color.parseColor(color));
        } catch (RuntimeException e) {
            Log.w(TAG, "text colour " + color + ": " + e);
        }
        view.invalidate();
    }

    /** Draws the watermark's text and image. */
    static final class WatermarkView extends View {
        String text = "";
        Bitmap image;
        /**
         * A fraction where 1 means 100 dp as onDraw scales it, so 0.3 draws 30 dp text.
         */
        float textSize = 0.3f;
        int textSpacing = 50;
        int textAngle = -45;
        int imageAngle = -45;
        /**
         * The drawing formula treats columns and rows as cells 0 to 2 of a 3-by-3 grid, so 1 and 1
         * put text and image at the screen's centre.
         */
        int textColumn = 1;
        int textRow = 1;
        int imageColumn = 1;
        int imageRow = 1;
        boolean repetition = true;
        boolean textVisible = true;
        boolean imageVisible = true;
        boolean textBorder = true;
        /**
         * Package-visible so setTextColor can recolour the fill; the border stays black.
         */
        final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);

        WatermarkView(Context context) {
            super(context);
            fill.setColor(Color.WHITE);
            border.setColor(Color.BLACK);
            border.setStyle(Paint.Style.STROKE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int width = getWidth();
            int height = getHeight();
            // The image is drawn before the text check, so it still shows when there is no text.
            if (imageVisible && image != null) {
                // Cell centre: on a 1080-pixel-wide screen column 1 gives (1 + 0.5) * 1080 / 3 =
                // 540, and column 0 gives 180.
                float x = (imageColumn + 0.5f) * width / 3;
                float y = (imageRow + 0.5f) * height / 3;
                canvas.save();
                canvas.rotate(imageAngle, x, y);
                canvas.drawBitmap(image, x - image.getWidth() / 2f, y - image.getHeight() / 2f, null);
                canvas.restore();
            }
            if (!textVisible || text.length() == 0) {
                return;
            }
            // textSize 0..1 stands for 0..100 density-independent pixels
            float size = textSize * 100 * getResources().getDisplayMetrics().density;
            fill.setTextSize(size);
            border.setTextSize(size);
            // The outline is a twelfth of the text size and at least 1 pixel wide: 0.3 at density
            // 2 gives 60-pixel text with a 5-pixel stroke.
            border.setStrokeWidth(Math.max(1, size / 12));
            // Text with line breaks is drawn as a block as wide as its widest line, so tiling and
            // centring use the whole block.
            String[] lines = text.split("\n");
            float blockWidth = 0;
            for (String line : lines) {
                blockWidth = Math.max(blockWidth, fill.measureText(line));
            }
            // Font spacing, the recommended distance between baselines, sets the height of each
            // line and of the block.
            float lineHeight = fill.getFontSpacing();
            float blockHeight = lineHeight * lines.length;
            canvas.save();
            if (repetition) {
                // tiles over a square that covers the screen at any angle
                float reach = (float) Math.hypot(width, height);
                canvas.rotate(textAngle, width / 2f, height / 2f);
                // Steps by block size plus the spacing in raw pixels, from one reach before the
                // centre to one reach after it. On a 1080 by 1920 screen the reach is about 2203,
                // so rows run from about -1243 to 3163 in the rotated frame.
                for (float y = height / 2f - reach; y < height / 2f + reach; y += blockHeight + textSpacing) {
                    for (float x = width / 2f - reach; x < width / 2f + reach; x += blockWidth + textSpacing) {
                        drawBlock(canvas, lines, x, y, lineHeight);
                    }
                }
            } else {
                // Without repetition one block is centred on its cell and rotated about that
                // centre, so the angle never moves the block off the cell's middle.
                float x = (textColumn + 0.5f) * width / 3;
                float y = (textRow + 0.5f) * height / 3;
                canvas.rotate(textAngle, x, y);
                drawBlock(canvas, lines, x - blockWidth / 2, y - blockHeight / 2, lineHeight);
            }
            canvas.restore();
        }

        private void drawBlock(Canvas canvas, String[] lines, float x, float top, float lineHeight) {
            for (int i = 0; i < lines.length; i++) {
                // Ascent is negative, so subtracting it moves the baseline down by the font's
                // ascent and puts the top of line i at top + i * lineHeight.
                float baseline = top + lineHeight * i - fill.ascent();
                if (textBorder) {
                    // The stroke goes first so the fill is drawn over it, leaving the outline only
                    // around the letters.
                    canvas.drawText(lines[i], x, baseline, border);
                }
                canvas.drawText(lines[i], x, baseline, fill);
            }
        }
    }
}
