/* Stand-in for androidx.renderscript's Allocation (native compute runtime): an ARGB pixel array in Java, filled from and copied to Bitmaps. */
package androidx.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    private final Type type;
    final int[] pixels;

    private Allocation(Type type, int[] pixels) {
        this.type = type;
        this.pixels = pixels;
    }

    /**
     * rs is ignored, so a destroyed context still works here; the real call throws.
     */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
        int w = b.getWidth();
        int h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        return new Allocation(new Type(w, h), px);
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type, new int[type.getX() * type.getY()]);
    }

    public Type getType() {
        return type;
    }

    /** Writes the pixels into b, which must have the same size and be mutable. */
    public void copyTo(Bitmap b) {
        int w = type.getX();
        int h = type.getY();
        if (b.getWidth() != w || b.getHeight() != h) {
            throw new IllegalArgumentException("Cannot update allocation from bitmap, sizes mismatch");
        }
        b.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
