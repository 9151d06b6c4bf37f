// Stand-in for the Mapbox Maps SDK: the map view. A plain FrameLayout that draws nothing; it holds
// its MapboxMap (style, camera) and its plugins (gestures, compass, scale bar, logo, attribution,
// annotations) and the view annotations added to it.
package com.mapbox.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.mapbox.maps.plugin.Plugin;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.attribution.AttributionPlugin;
import com.mapbox.maps.plugin.compass.CompassPlugin;
import com.mapbox.maps.plugin.gestures.GesturesPlugin;
import com.mapbox.maps.plugin.logo.LogoPlugin;
import com.mapbox.maps.plugin.scalebar.ScaleBarPlugin;
import com.mapbox.maps.viewannotation.ViewAnnotationManager;
import java.util.HashMap;
import java.util.Map;

public class MapView extends FrameLayout {
    private final MapboxMap mapboxMap = new MapboxMap();
    private final ViewAnnotationManager viewAnnotationManager = new ViewAnnotationManager(this);
    private final Map<String, Object> plugins = new HashMap<>();

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        plugins.put(Plugin.MAPBOX_GESTURES_PLUGIN_ID, new GesturesPlugin());
        plugins.put(Plugin.MAPBOX_COMPASS_PLUGIN_ID, new CompassPlugin());
        plugins.put(Plugin.MAPBOX_SCALEBAR_PLUGIN_ID, new ScaleBarPlugin());
        plugins.put(Plugin.MAPBOX_LOGO_PLUGIN_ID, new LogoPlugin());
        plugins.put(Plugin.MAPBOX_ATTRIBUTION_PLUGIN_ID, new AttributionPlugin());
        plugins.put(Plugin.MAPBOX_ANNOTATION_PLUGIN_ID, new AnnotationPlugin());
    }

    public MapboxMap getMapboxMap() {
        return mapboxMap;
    }

    /** The name under which the library's deprecated getMapboxMap() is compiled. */
    public MapboxMap getMapboxMapDeprecated() {
        return mapboxMap;
    }

    public ViewAnnotationManager getViewAnnotationManager() {
        return viewAnnotationManager;
    }

    @SuppressWarnings("unchecked")
    public <T> T getPlugin(String id) {
        return (T) plugins.get(id);
    }

    /**
     * These lifecycle calls do nothing here; Mapbox's MapView starts and stops rendering and frees
     * its resources in them.
     */
    public void onStart() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
    }
}
