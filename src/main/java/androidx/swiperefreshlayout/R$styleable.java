/*
 * Declares styleable attribute ID arrays and an index constant, in the layout Android uses to read
 * attributes with obtainStyledAttributes. Each array lists the attribute IDs of one styleable in a
 * fixed order.
 */
package androidx.swiperefreshlayout;

public final class R$styleable {
    /**
     * Position 0 in the SwipeRefreshLayout array, which has exactly one element.
     */
    public static final int SwipeRefreshLayout_swipeRefreshLayoutProgressSpinnerBackgroundColor = 0;
    public static final int[] ColorStateListItem = {16843173, 16843551, 2130968642};
    public static final int[] FontFamily = {2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315};
    public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969307, 2130969316, 2130969317, 2130969318, 2130970566};
    public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] GradientColorItem = {16843173, 16844052};
    public static final int[] SwipeRefreshLayout = {2130970415};
}
