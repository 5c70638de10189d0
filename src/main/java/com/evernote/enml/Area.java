package com.evernote.enml;

/**
 * This class represents the width and height (if you multiply it you get the area ...)
 */

public class Area {

    public final int width;
    public final int height;

    public Area(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * true if all side are greater or equals, false if one side is smaller or area is null
     */
    public boolean contains(Area area) {
        if (area == null) {
            return false;
        }
        return (this.width >= area.width) && (this.height >= area.height);
    }

    public Area copy() {
        return new Area(this.width, this.height);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null) {
            return false;
        }
        // Exact class comparison, so a subclass instance never equals a plain Area.
        if (getClass() != obj.getClass()) {
            return false;
        }

        final Area other = (Area) obj;

        if (height != other.height) {
            return false;
        }
        if (width != other.width) {
            return false;
        }
        return true;
    }

    /**
     * Scales the Area to fit into the other Area
     */
    public Area fitTo(Area bound) {

        // Compares this area's longer side with the bound's shorter side, so the result fits
        // either orientation. Example: 400x200 into 300x150 gives scale 150/400 = 0.375.
        double scale = getScale(bound);

        // Casting truncates: 0.375 * 201 = 75.375 becomes 75.
        return new Area((int) (width * scale), (int) (height * scale));

    }

    public double getAspectRatio() {

        // Zero height gives Infinity or NaN, not an exception.
        return (double) width / height;
    }

    public double getScale(Area bound) {
        double minWH = Math.min(bound.width, bound.height);
        double maxWH = (double) ((width > height) ? width : height);
        // Zero width and height divide by zero, giving Infinity or NaN.
        return minWH / maxWH;
    }

    /**
     * Returns the area
     */
    public int getSize() {
        // int product; very large sides overflow.
        return width * height;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + height;
        result = prime * result + width;

        return result;
    }

    @Override
    public String toString() {
        return "Area [height=" + height + ", width=" + width + "]";
    }
}
