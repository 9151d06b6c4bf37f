// Stand-in for the Mapbox Maps SDK: a point marker (icon at a position) kept by a
// PointAnnotationManager.
package com.mapbox.maps.plugin.annotation.generated;

import com.google.gson.JsonElement;
import com.mapbox.geojson.Point;

public class PointAnnotation {
    private final Point point;
    private final String iconImage;
    private Double iconSize;
    private final JsonElement data;

    PointAnnotation(Point point, String iconImage, Double iconSize, JsonElement data) {
        this.point = point;
        this.iconImage = iconImage;
        this.iconSize = iconSize;
        this.data = data;
    }

    public Point getPoint() {
        return point;
    }

    public Point getGeometry() {
        return point;
    }

    public Double getIconSize() {
        return iconSize;
    }

    public void setIconSize(Double iconSize) {
        this.iconSize = iconSize;
    }

    public JsonElement getData() {
        return data;
    }
}
