// Stand-in for the Mapbox Maps SDK: a filled polygon kept by a PolygonAnnotationManager.
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.geojson.Point;
import java.util.List;

public class PolygonAnnotation {
    private List<List<Point>> points;
    private final String fillColor;
    private final Double fillOpacity;

    PolygonAnnotation(List<List<Point>> points, String fillColor, Double fillOpacity) {
        this.points = points;
        this.fillColor = fillColor;
        this.fillOpacity = fillOpacity;
    }

    public List<List<Point>> getPoints() {
        return points;
    }

    public void setPoints(List<List<Point>> points) {
        this.points = points;
    }
}
