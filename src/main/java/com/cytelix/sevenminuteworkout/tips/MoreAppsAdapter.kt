/*
 * Feeds a ViewPager2 with AppFragment pages, each showing the next three apps of the list.
 */
package com.cytelix.sevenminuteworkout.tips

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.cytelix.sevenminuteworkout.utils.App

class MoreAppsAdapter (fragmentActivity : FragmentActivity, val items:ArrayList<App>) : FragmentStateAdapter(fragmentActivity) {


    /**
     * Ceiling division: 7 apps give 7/3 + 1 = 3 pages, 6 apps give 2, and an empty list gives 0.
     */
    override fun getItemCount(): Int = if(items.size.rem(AppFragment.NUMBER_OF_APPS_PER_PAGE) == 0)
        items.size/AppFragment.NUMBER_OF_APPS_PER_PAGE
    else items.size/AppFragment.NUMBER_OF_APPS_PER_PAGE + 1

    override fun createFragment(position: Int): Fragment {
        // Return a NEW fragment instance in createFragment(int)
        return AppFragment(items, position)
    }

}
