/*
 * Declares an empty abstract base for ViewPager page adapters, adding no members.
 */
package com.zenlato.app.base.adapter;

import androidx.viewpager.widget.PagerAdapter;

public abstract class RealPagerAdapterImp extends PagerAdapter {

}
