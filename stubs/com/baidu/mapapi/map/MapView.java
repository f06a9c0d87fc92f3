// Stand-in for the Baidu map SDK's map view (the SDK and its native renderer are not served): a
// plain view that draws a grid around the centre of the map, the markers at their places and the
// centre's coordinates. A drag moves the centre (Web Mercator scale of the zoom level).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class MapView extends View {

    private static final float GRID = 64f;

    private final BaiduMap map;
    private final Paint gridPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        map = new BaiduMap(this);
        setBackgroundColor(Color.rgb(0xEE, 0xEB, 0xE3));
        gridPaint.setColor(Color.rgb(0xD6, 0xD2, 0xC8));
        gridPaint.setStrokeWidth(1f);
        textPaint.setColor(Color.rgb(0x44, 0x44, 0x44));
        textPaint.setTextSize(12f * getResources().getDisplayMetrics().scaledDensity);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.destroy();
    }

    /** Degrees of longitude per pixel at the current zoom. */
    private double degreesPerPixel() {
        return 360.0 / (256.0 * Math.pow(2, map.getMapStatus().zoom));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        for (float x = (w / 2f) % GRID; x < w; x += GRID) {
            canvas.drawLine(x, 0, x, h, gridPaint);
        }
        for (float y = (h / 2f) % GRID; y < h; y += GRID) {
            canvas.drawLine(0, y, w, y, gridPaint);
        }
        LatLng centre = map.getMapStatus().target;
        if (centre == null) {
            return;
        }
        double scale = degreesPerPixel();
        for (Overlay overlay : map.getOverlays()) {
            if (!(overlay.options instanceof MarkerOptions)) {
                continue;
            }
            MarkerOptions marker = (MarkerOptions) overlay.options;
            if (marker.position == null || marker.icon == null) {
                continue;
            }
            Drawable icon = getContext().getResources().getDrawable(marker.icon.resourceId);
            int iw = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 48;
            int ih = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 48;
            int x = (int) (w / 2f + (marker.position.longitude - centre.longitude) / scale);
            int y = (int) (h / 2f - (marker.position.latitude - centre.latitude) / scale);
            // The bottom centre of the image marks the place.
            icon.setBounds(x - iw / 2, y - ih, x + iw / 2, y);
            icon.draw(canvas);
        }
        canvas.drawText(String.format(Locale.US, "%.6f, %.6f", centre.latitude, centre.longitude),
                textPaint.getTextSize() / 2, h - textPaint.getTextSize() / 2, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!map.gesturesEnabled() || map.getMapStatus().target == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                boolean up = event.getActionMasked() == MotionEvent.ACTION_UP;
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                if (dx != 0 || dy != 0 || (up && dragging)) {
                    LatLng centre = map.getMapStatus().target;
                    double scale = degreesPerPixel();
                    LatLng moved = new LatLng(centre.latitude + dy * scale, centre.longitude - dx * scale);
                    map.onDrag(moved, !dragging, up);
                    dragging = !up;
                }
                lastX = event.getX();
                lastY = event.getY();
                if (up) {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    map.onDrag(map.getMapStatus().target, false, true);
                    dragging = false;
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
