// Stand-in for the Baidu map SDK's map controller (the SDK is not served). It keeps the camera
// state and the overlays that MapView draws. Moving the camera (setMapStatus) reports the start,
// the change and the end of the move to the status listener on the main thread, as the SDK does
// after its animation; a drag on the map view reports them as a gesture.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_NONE = 3;

    public interface OnMapStatusChangeListener {
        /** Reasons of the second form. */
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private OnMapStatusChangeListener statusListener;
    private int mapType = MAP_TYPE_NORMAL;
    // The SDK opens on Beijing.
    private MapStatus status = new MapStatus.Builder().target(new LatLng(39.915, 116.404)).zoom(12).build();

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        view.invalidate();
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update == null || update.status == null) {
            return;
        }
        MapStatus.Builder builder = new MapStatus.Builder(status).zoom(update.status.zoom);
        if (update.status.target != null) {
            builder.target(update.status.target);
        }
        final MapStatus moved = builder.build();
        status = moved;
        view.invalidate();
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener listener = statusListener;
                if (listener != null) {
                    listener.onMapStatusChangeStart(moved);
                    listener.onMapStatusChangeStart(moved, OnMapStatusChangeListener.REASON_DEVELOPER_ANIMATION);
                    listener.onMapStatusChange(moved);
                    listener.onMapStatusChangeFinish(moved);
                }
            }
        });
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = new Overlay(this, options);
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        view.invalidate();
    }

    public void clear() {
        overlays.clear();
        view.invalidate();
    }

    List<Overlay> getOverlays() {
        return overlays;
    }

    boolean gesturesEnabled() {
        return uiSettings.gesturesEnabled;
    }

    /** A drag on the view: moves the centre at once and reports the steps as a gesture. */
    void onDrag(LatLng target, boolean first, boolean last) {
        status = new MapStatus.Builder(status).target(target).build();
        view.invalidate();
        OnMapStatusChangeListener listener = statusListener;
        if (listener == null) {
            return;
        }
        if (first) {
            listener.onMapStatusChangeStart(status);
            listener.onMapStatusChangeStart(status, OnMapStatusChangeListener.REASON_GESTURE);
        }
        listener.onMapStatusChange(status);
        if (last) {
            listener.onMapStatusChangeFinish(status);
        }
    }

    void destroy() {
        statusListener = null;
        overlays.clear();
        handler.removeCallbacksAndMessages(null);
    }
}
