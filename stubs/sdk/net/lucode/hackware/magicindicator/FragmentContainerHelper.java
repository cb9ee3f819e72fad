/* Stand-in for MagicIndicator's FragmentContainerHelper (library not served): only the position lookup that extrapolates past the list ends. */
package net.lucode.hackware.magicindicator;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

public class FragmentContainerHelper {
    /**
     * This is private here, unlike the library's helper, which is also instantiated to drive
     * indicators from fragment switches.
     */
    private FragmentContainerHelper() {
    }

    /**
     * Returns the entry at index when it exists. For an index before the first or after the last
     * entry, returns a copy of the nearest end entry shifted by its own width once per missing
     * step, as if equal-sized items continued in that direction.
     */
    public static PositionData getImitativePositionData(List<PositionData> positionDataList, int index) {
        if (index >= 0 && index < positionDataList.size()) {
            return positionDataList.get(index);
        }
        PositionData result = new PositionData();
        if (positionDataList.isEmpty()) {
            return result;
        }
        PositionData reference;
        int steps;
        if (index < 0) {
            reference = positionDataList.get(0);
            steps = index;
        } else {
            reference = positionDataList.get(positionDataList.size() - 1);
            steps = index - (positionDataList.size() - 1);
        }
        int shift = steps * reference.width();
        result.mLeft = reference.mLeft + shift;
        result.mRight = reference.mRight + shift;
        result.mTop = reference.mTop;
        result.mBottom = reference.mBottom;
        result.mContentLeft = reference.mContentLeft + shift;
        result.mContentRight = reference.mContentRight + shift;
        result.mContentTop = reference.mContentTop;
        result.mContentBottom = reference.mContentBottom;
        return result;
    }
}
