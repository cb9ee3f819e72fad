/* Stand-in for androidx.renderscript's Type (native compute runtime): the 2D size of an allocation. */
package androidx.renderscript;

public class Type {
    private final int x;
    private final int y;

    Type(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
