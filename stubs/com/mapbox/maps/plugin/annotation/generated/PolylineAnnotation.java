// Stand-in for the Mapbox Maps SDK: a line through points kept by a PolylineAnnotationManager.
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.geojson.Point;
import java.util.List;

public class PolylineAnnotation {
    private List<Point> points;
    private final String lineColor;
    private final Double lineOpacity;

    PolylineAnnotation(List<Point> points, String lineColor, Double lineOpacity) {
        this.points = points;
        this.lineColor = lineColor;
        this.lineOpacity = lineOpacity;
    }

    public List<Point> getPoints() {
        return points;
    }

    public void setPoints(List<Point> points) {
        this.points = points;
    }
}
