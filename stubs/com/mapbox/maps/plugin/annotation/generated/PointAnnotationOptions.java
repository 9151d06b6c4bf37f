// Stand-in for the Mapbox Maps SDK: the options a point marker is made from.
package com.mapbox.maps.plugin.annotation.generated;

import com.google.gson.JsonElement;
import com.mapbox.geojson.Point;

public class PointAnnotationOptions {
    private Point point;
    private String iconImage;
    private Double iconSize;
    private JsonElement data;

    public PointAnnotationOptions withPoint(Point point) {
        this.point = point;
        return this;
    }

    public PointAnnotationOptions withIconImage(String iconImage) {
        this.iconImage = iconImage;
        return this;
    }

    public PointAnnotationOptions withIconSize(double iconSize) {
        this.iconSize = iconSize;
        return this;
    }

    public PointAnnotationOptions withData(JsonElement data) {
        this.data = data;
        return this;
    }

    PointAnnotation build() {
        return new PointAnnotation(point, iconImage, iconSize, data);
    }
}
