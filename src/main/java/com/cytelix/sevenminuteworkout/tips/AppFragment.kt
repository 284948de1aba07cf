/*
 * Shows one page of a pager of app promotions: three icon-and-name slots filled from a shared app
 * list, where tapping an icon opens that app's link. The constructor stores the list and the page
 * index in the arguments bundle, and the getters read them back on each access. onViewCreated
 * computes the three list indexes and hands each slot to setAppLayout, which loads the image with
 * Glide, sets the name and wires the click.
 */
package com.cytelix.sevenminuteworkout.tips

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.cytelix.sevenminuteworkout.R
import com.cytelix.sevenminuteworkout.utils.App

/**
 * One page of up to three apps; position is the page index, so page 2 shows apps 6, 7 and 8.
 * Both are kept in the arguments, so a page the system re-creates from saved state shows them too.
 */
class AppFragment() : Fragment() {

    /**
     * The whole list is stored as Serializable, so the arguments of every page carry all apps, not
     * only that page's three.
     */
    constructor(apps: ArrayList<App>, position: Int) : this() {
        arguments = Bundle().apply {
            putSerializable(ARG_APPS, apps)
            putInt(ARG_POSITION, position)
        }
    }

    /**
     * Read from the arguments on every access, so using these before the arguments are set throws
     * through requireArguments.
     */
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    private val apps get() = requireArguments().getSerializable(ARG_APPS) as ArrayList<App>
    private val position get() = requireArguments().getInt(ARG_POSITION)

    companion object {
        // MoreAppsAdapter also uses this value to count its pages, so both sides split the list
        // the same way.
        const val NUMBER_OF_APPS_PER_PAGE = 3
        private const val ARG_APPS = "apps"
        private const val ARG_POSITION = "position"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_app, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //first icon
        val firstIndex = position*NUMBER_OF_APPS_PER_PAGE
        val firstAppIcon = requireView().findViewById<ImageView>(R.id.firstIconImageView)
        val firstAppNameTextView = requireView().findViewById<TextView>(R.id.firstTitleTextView)
        setAppLayout(firstIndex, firstAppIcon, firstAppNameTextView)

        //second icon
        val secondIndex = position*NUMBER_OF_APPS_PER_PAGE + 1
        val secondAppIcon = requireView().findViewById<ImageView>(R.id.secondIconImageView)
        val secondAppNameTextView = requireView().findViewById<TextView>(R.id.secondTitleTextView)
        setAppLayout(secondIndex, secondAppIcon, secondAppNameTextView)

        //third icon
        val thirdIndex = position*NUMBER_OF_APPS_PER_PAGE + 2
        val thirdAppIcon = requireView().findViewById<ImageView>(R.id.thirdIconImageView)
        val thirdAppNameTextView = requireView().findViewById<TextView>(R.id.thirdTitleTextView)
        setAppLayout(thirdIndex, thirdAppIcon, thirdAppNameTextView)


    }

    private fun setAppLayout(index : Int, imageView: ImageView, textView: TextView) {
        // An index past the end leaves the slot as inflated: with 7 apps, page 2 covers indexes 6
        // to 8 and fills only its first slot.
        if (index < apps.size) {
            Glide.with(this)
                .load(apps.get(index).image)
                .into(imageView)

            textView.text = apps.get(index).name

            // Only the icon is clickable, and the context check skips the click if the fragment is
            // no longer attached.
            imageView.setOnClickListener {
                context?.let { openLink(it, apps.get(index).url) }
            }
        }
    }
}
