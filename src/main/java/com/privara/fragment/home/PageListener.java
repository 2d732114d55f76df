/*
 * Callback contract for page scroll offsets and page selection events.
 */
package com.privara.fragment.home;

public interface PageListener {

    void onPageScrolled(int position, int positionOffset);

    void onPageSelected(int position);
}
