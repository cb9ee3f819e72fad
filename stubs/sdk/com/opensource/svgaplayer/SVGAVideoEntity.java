/* Stand-in for SVGAPlayer's SVGAVideoEntity (animation renderer): holds the checked bytes of a parsed .svga file; no frames are decoded. */
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    private final String source;
    private final byte[] data;

    SVGAVideoEntity(String source, byte[] data) {
        this.source = source;
        this.data = data;
    }

    public String getSource() {
        return source;
    }

    public int getByteCount() {
        return data.length;
    }
}
