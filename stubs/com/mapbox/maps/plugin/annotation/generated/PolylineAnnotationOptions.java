// Stand-in for the Mapbox Maps SDK: the options a line is made from (points, a line colour and
// opacity).
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.geojson.Point;
import java.util.List;

public class PolylineAnnotationOptions {
    private List<Point> points;
    private String lineColor;
    private Double lineOpacity;

    public PolylineAnnotationOptions withPoints(List<Point> points) {
        this.points = points;
        return this;
    }

    public PolylineAnnotationOptions withLineColor(String lineColor) {
        this.lineColor = lineColor;
        return this;
    }

    public PolylineAnnotationOptions withLineOpacity(double lineOpacity) {
        this.lineOpacity = lineOpacity;
        return this;
    }

    public List<Point> getPoints() {
        return points;
    }

    PolylineAnnotation build() {
        return new PolylineAnnotation(points, lineColor, lineOpacity);
    }
}
