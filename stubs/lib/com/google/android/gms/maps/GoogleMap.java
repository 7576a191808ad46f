// Stand-in for Google Maps (play-services-maps): GoogleMap.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A map that draws no tiles: it keeps the camera, markers and listeners (lines and shapes are not
 * kept). Camera changes take effect at once and tell the move-started and idle listeners on the
 * main thread afterwards.
 * Markers show as labels in the fragment's view: tapping one is a marker click (unless consumed,
 * it opens the marker's info window and centres on it), tapping an open info window is an
 * info-window click.
 */
public class GoogleMap {
    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        void onCameraMoveStarted(int reason);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /** Reason given for camera moves made by the app's own calls. */
    private static final int REASON_DEVELOPER_ANIMATION = 3;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final Map<Marker, TextView> labels = new HashMap<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private ViewGroup view;
    private Marker infoShown;
    private OnCameraIdleListener idleListener;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;

    GoogleMap() {
    }

    /** Shows the markers in the fragment's view. */
    void show(ViewGroup v) {
        view = v;
        labels.clear();
        v.setOnClickListener(x -> {
            if (mapClickListener != null) mapClickListener.onMapClick(camera.target);
        });
        for (Marker m : markers) label(m);
    }

    private void label(Marker m) {
        if (view == null) return;
        TextView t = new TextView(view.getContext());
        t.setText(text(m, false));
        t.setOnClickListener(x -> {
            if (m == infoShown) {
                if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(m);
            } else if (markerClickListener == null || !markerClickListener.onMarkerClick(m)) {
                m.showInfoWindow();
                animateCamera(CameraUpdateFactory.newLatLng(m.getPosition()));
            }
        });
        labels.put(m, t);
        view.addView(t);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options) {
            @Override
            public void showInfoWindow() {
                showInfo(this);
            }
        };
        markers.add(m);
        label(m);
        return m;
    }

    /** One info window is open at a time: the marker's title with its snippet below. */
    private void showInfo(Marker m) {
        if (infoShown != null && labels.get(infoShown) != null) labels.get(infoShown).setText(text(infoShown, false));
        infoShown = m;
        if (labels.get(m) != null) labels.get(m).setText(text(m, true));
    }

    private static String text(Marker m, boolean info) {
        String s = m.getTitle() != null ? m.getTitle() : m.getPosition().toString();
        return info && m.getSnippet() != null ? s + "\n" + m.getSnippet() : s;
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline();
    }

    public Polygon addPolygon(PolygonOptions options) {
        return new Polygon();
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
        labels.clear();
        infoShown = null;
        if (view != null) view.removeAllViews();
    }

    public void moveCamera(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : camera.target;
        camera = new CameraPosition(target, Float.isNaN(update.zoom) ? camera.zoom : update.zoom);
        main.post(() -> {
            if (moveStartedListener != null) moveStartedListener.onCameraMoveStarted(REASON_DEVELOPER_ANIMATION);
            if (idleListener != null) idleListener.onCameraIdle();
        });
    }

    /** Nothing is drawn, so an animation is the same as a move. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** No location dot is drawn. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }
}
