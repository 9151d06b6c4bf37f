// Stand-in for the Mapbox Maps SDK: the options a filled polygon is made from (rings of points, a
// fill colour and opacity).
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.geojson.Point;
import java.util.List;

public class PolygonAnnotationOptions {
    private List<List<Point>> points;
    private String fillColor;
    private Double fillOpacity;

    public PolygonAnnotationOptions withPoints(List<List<Point>> points) {
        this.points = points;
        return this;
    }

    public PolygonAnnotationOptions withFillColor(String fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public PolygonAnnotationOptions withFillOpacity(double fillOpacity) {
        this.fillOpacity = fillOpacity;
        return this;
    }

    public List<List<Point>> getPoints() {
        return points;
    }

    PolygonAnnotation build() {
        return new PolygonAnnotation(points, fillColor, fillOpacity);
    }
}
