/* Stand-in for androidx.renderscript's RenderScript (native compute runtime): a plain context object; the scripts run in Java. */
package androidx.renderscript;

import android.content.Context;

public class RenderScript {
    public enum ContextType {
        NORMAL,
        DEBUG,
        PROFILE
    }

    private final ContextType type;
    private boolean destroyed;

    private RenderScript(ContextType type) {
        this.type = type;
    }

    /**
     * Ignores context; the real call creates a native context.
     */
    public static RenderScript create(Context context, ContextType type) {
        return new RenderScript(type);
    }

    public void destroy() {
        destroyed = true;
    }

    boolean isDestroyed() {
        return destroyed;
    }
}
