/* Stand-in for MagicIndicator's IPagerIndicator (library not served): the view a CommonNavigator draws over its titles. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** Receives the title positions, computed after every layout of the navigator. */
    void onPositionDataProvide(List<PositionData> dataList);
}
