/* Stand-in for MagicIndicator's IPagerNavigator (library not served): what a MagicIndicator hosts and forwards page events to. */
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** Called when the navigator's view has been added to a MagicIndicator. */
    void onAttachToMagicIndicator();

    /** Called when the navigator is replaced or removed. */
    void onDetachFromMagicIndicator();

    /** Rebuilds the navigator from its data. */
    void notifyDataSetChanged();
}
