package org.ixraro;

import java.awt.Point;

/**
 * One image of the database as the SOM sees it: its histogram, its thumbnail and the unit it was
 * last matched to.
 */
public class SOMInputWrapper {

    public SOMInputWrapper(ThumbnailImage thumbnailImage) {
        this.thumbnailImage = thumbnailImage;
        somInput = null;
        point = null;
    }

    public SOMInput getSOMInput() {
        return somInput;
    }

    public void setSOMInput(SOMInput somInput) {
        this.somInput = somInput;
    }

    public ThumbnailImage getThumbnailImage() {
        return thumbnailImage;
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    private ThumbnailImage thumbnailImage;
    private SOMInput somInput;
    private Point point;
}
