/*
 * Acts as a ViewPager page-change listener that draws one dot ImageView per page into a
 * LinearLayout and highlights the selected page. The constructor adds the dots and marks the first
 * one. onPageSelected resets every dot and then marks the chosen one. Scroll callbacks do nothing.
 */
package fr.torrolix.grandlac.adapters;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fr.torrolix.grandlac.R;

public class ViewPagerIndicator implements ViewPager.OnPageChangeListener {
    private LinearLayout indicatorContainer;
    private int sizePager;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    public ViewPagerIndicator(LinearLayout layout, int sizePager) {
        this.indicatorContainer = layout;
        this.sizePager = sizePager;

        // Indexes 0 to sizePager-1 are the dots only if the container starts empty, because later
        // lookups use getChildAt from 0.
        for (int i = 0; i < sizePager; i++) {
            ImageView image = new ImageView(layout.getContext());
            image.setImageResource(R.drawable.page_unselected);
            image.setPadding(7, 0, 7, 7);
            indicatorContainer.addView(image);
        }
        ImageView image = (ImageView) indicatorContainer.getChildAt(0);
        image.setImageResource(R.drawable.page_selected);
        image.setPadding(7, 0, 7, 7);

    }

    @Override
    public void onPageSelected(int position) {
        // Unselects every dot with zero bottom padding, then selects one. For example, with 4
        // pages and position 2, the third child gets page_selected.
        for (int i = 0; i < sizePager; i++) {
            ImageView imageLav = (ImageView) indicatorContainer.getChildAt(i);
            imageLav.setImageResource(R.drawable.page_unselected);
            imageLav.setPadding(7, 0, 7, 0);
        }

        ImageView imageSel = (ImageView) indicatorContainer.getChildAt(position);
        imageSel.setImageResource(R.drawable.page_selected);
        imageSel.setPadding(7, 0, 7, 0);


    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
