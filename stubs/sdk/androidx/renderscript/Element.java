/* Stand-in for androidx.renderscript's Element (native compute runtime): names the pixel format; only RGBA 8888 (U8_4) exists here. */
package androidx.renderscript;

public class Element {
    private static final Element U8_4 = new Element();

    private Element() {
    }

    /**
     * One instance is shared by every context, unlike the real per-context element.
     */
    public static Element U8_4(RenderScript rs) {
        return U8_4;
    }
}
