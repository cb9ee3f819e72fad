/* Stand-in for androidx.renderscript's ScriptIntrinsicBlur (native compute runtime): a Java box blur (horizontal then vertical pass, edges clamped) of the input allocation with the set radius. */
package androidx.renderscript;

public class ScriptIntrinsicBlur {
    private Allocation input;
    private float radius = 5f;

    private ScriptIntrinsicBlur() {
    }

    /**
     * The element is ignored; the real create rejects anything but U8 and U8_4.
     */
    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    public void setInput(Allocation in) {
        this.input = in;
    }

    /** The radius must be in (0, 25], as with the real intrinsic. */
    public void setRadius(float radius) {
        if (radius <= 0f || radius > 25f) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void forEach(Allocation out) {
        if (input == null) throw new IllegalStateException("Input not set");
        int w = input.getType().getX();
        int h = input.getType().getY();
        if (out.getType().getX() != w || out.getType().getY() != h) {
            throw new IllegalArgumentException("Output size differs from input size");
        }
        // Rounds to whole pixels, at least 1, and box-averages; the real intrinsic applies a
        // Gaussian of the float radius.
        int r = Math.max(1, Math.round(radius));
        int[] tmp = new int[w * h];
        for (int y = 0; y < h; y++) {
            pass(input.pixels, tmp, y * w, 1, w, r);
        }
        for (int x = 0; x < w; x++) {
            pass(tmp, out.pixels, x, w, h, r);
        }
    }

    /** One 1D box pass over n pixels starting at start, step apart, each channel averaged over 2r+1. */
    private static void pass(int[] src, int[] dst, int start, int step, int n, int r) {
        int window = 2 * r + 1;
        long a = 0, red = 0, g = 0, b = 0;
        for (int i = -r; i <= r; i++) {
            int p = src[start + clamp(i, n) * step];
            a += p >>> 24;
            red += (p >> 16) & 0xff;
            g += (p >> 8) & 0xff;
            b += p & 0xff;
        }
        for (int i = 0; i < n; i++) {
            dst[start + i * step] = (int) ((a / window) << 24 | (red / window) << 16 | (g / window) << 8 | (b / window));
            int out = src[start + clamp(i - r, n) * step];
            int in = src[start + clamp(i + r + 1, n) * step];
            a += (in >>> 24) - (out >>> 24);
            red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
            g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
            b += (in & 0xff) - (out & 0xff);
        }
    }

    private static int clamp(int i, int n) {
        return i < 0 ? 0 : (i >= n ? n - 1 : i);
    }
}
