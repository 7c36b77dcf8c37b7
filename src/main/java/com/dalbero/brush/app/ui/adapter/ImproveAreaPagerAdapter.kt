/*
 * Builds a three-page pager in which each page shows a whole-teeth picture plus eight overlay
 * segment images, inner and outer for each corner. Each page's position chooses which image set it
 * uses, and the `ImproveArea` at the same index in `dataList` decides which segments are visible.
 * `setData` swaps in the list and calls `notifyDataSetChanged`. Because `getItemPosition` returns
 * `POSITION_NONE`, that call makes the pager destroy and rebuild every page, so new visibility
 * flags are applied right away.
 */
package com.dalbero.brush.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.dalbero.brush.R
import com.dalbero.brush.app.data.protocol.ImproveArea

import kotlinx.android.synthetic.main.layout_improve_area_item.view.*

class ImproveAreaPagerAdapter(var mContext: Context) : PagerAdapter() {
    // Page count comes straight from this list. The `when` in `instantiateItem` only knows
    // positions 0 to 2, so any later entries get pages with the layout's default images.
    var dataList = mutableListOf<ImproveArea>()

    // Keeps the caller's list object itself, so later changes the caller makes to that list reach
    // the adapter too. The pager only sees them after another `notifyDataSetChanged`.
    fun setData(sources: MutableList<ImproveArea>) {
        dataList = sources
        notifyDataSetChanged()
    }

    // Inflates a fresh page, picks an image set by position and then applies eight show flags from
    // the matching entry. It adds the view to the container and returns that same view as the page
    // key.
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // With a null root, the layout's root attributes get no parent `LayoutParams` when
        // inflated. The pager supplies params when `addView` runs.
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.layout_improve_area_item, null)
        // Position 0 uses the "right" images, 1 the "center" images and 2 the "left" images.
        when (position) {
            0 -> {
                itemView.mWholeIv.setImageResource(R.drawable.image_teeth_whole_right)
                itemView.mOutUpperLeftIv.setImageResource(R.drawable.image_right_out_top_left)
                itemView.mInUpperLeftIv.setImageResource(R.drawable.image_right_in_top_left)
                itemView.mOutUpperRightIv.setImageResource(R.drawable.image_right_out_top_right)
                itemView.mInUpperRightIv.setImageResource(R.drawable.image_right_in_top_right)
                itemView.mOutLowerLeftIv.setImageResource(R.drawable.image_right_out_bottom_left)
                itemView.mInLowerLeftIv.setImageResource(R.drawable.image_right_in_bottom_left)
                itemView.mOutLowerRightIv.setImageResource(R.drawable.image_right_out_bottom_right)
                itemView.mInLowerRightIv.setImageResource(R.drawable.image_right_in_bottom_right)
            }
            1 -> {
                itemView.mWholeIv.setImageResource(R.drawable.image_teeth_whole_center)
                itemView.mOutUpperLeftIv.setImageResource(R.drawable.image_center_out_top_left)
                itemView.mInUpperLeftIv.setImageResource(R.drawable.image_center_in_top_left)
                itemView.mOutUpperRightIv.setImageResource(R.drawable.image_center_out_top_right)
                itemView.mInUpperRightIv.setImageResource(R.drawable.image_center_in_top_right)
                itemView.mOutLowerLeftIv.setImageResource(R.drawable.image_center_out_bottom_left)
                itemView.mInLowerLeftIv.setImageResource(R.drawable.image_center_in_bottom_left)
                itemView.mOutLowerRightIv.setImageResource(R.drawable.image_center_out_bottom_right)
                itemView.mInLowerRightIv.setImageResource(R.drawable.image_center_in_bottom_right)
            }
            2 -> {
                itemView.mWholeIv.setImageResource(R.drawable.image_teeth_whole_left)
                itemView.mOutUpperLeftIv.setImageResource(R.drawable.image_left_out_top_left)
                itemView.mInUpperLeftIv.setImageResource(R.drawable.image_left_in_top_left)
                itemView.mOutUpperRightIv.setImageResource(R.drawable.image_left_out_top_right)
                itemView.mInUpperRightIv.setImageResource(R.drawable.image_left_in_top_right)
                itemView.mOutLowerLeftIv.setImageResource(R.drawable.image_left_out_bottom_left)
                itemView.mInLowerLeftIv.setImageResource(R.drawable.image_left_in_bottom_left)
                itemView.mOutLowerRightIv.setImageResource(R.drawable.image_left_out_bottom_right)
                itemView.mInLowerRightIv.setImageResource(R.drawable.image_left_in_bottom_right)
            }
        }

        // Throws if `dataList` has fewer entries than the pager position, so the list size and
        // `getCount` must stay in step.
        val entity = dataList.get(position)
        // `INVISIBLE` rather than `GONE` keeps each hidden segment's space, so the overlays stay
        // lined up over `mWholeIv`, which is never hidden.
        if (entity.showInTopRight) {
            itemView.mInUpperRightIv.visibility = View.VISIBLE
        } else {
            itemView.mInUpperRightIv.visibility = View.INVISIBLE
        }

        if (entity.showInBottomRight) {
            itemView.mInLowerRightIv.visibility = View.VISIBLE
        } else {
            itemView.mInLowerRightIv.visibility = View.INVISIBLE
        }

        if (entity.showInTopLeft) {
            itemView.mInUpperLeftIv.visibility = View.VISIBLE
        } else {
            itemView.mInUpperLeftIv.visibility = View.INVISIBLE
        }

        if (entity.showInBottomLeft) {
            itemView.mInLowerLeftIv.visibility = View.VISIBLE
        } else {
            itemView.mInLowerLeftIv.visibility = View.INVISIBLE
        }

        if (entity.showOutTopRight) {
            itemView.mOutUpperRightIv.visibility = View.VISIBLE
        } else {
            itemView.mOutUpperRightIv.visibility = View.INVISIBLE
        }

        if (entity.showOutBottomRight) {
            itemView.mOutLowerRightIv.visibility = View.VISIBLE
        } else {
            itemView.mOutLowerRightIv.visibility = View.INVISIBLE
        }

        if (entity.showOutTopLeft) {
            itemView.mOutUpperLeftIv.visibility = View.VISIBLE
        } else {
            itemView.mOutUpperLeftIv.visibility = View.INVISIBLE
        }

        if (entity.showOutBottomLeft) {
            itemView.mOutLowerLeftIv.visibility = View.VISIBLE
        } else {
            itemView.mOutLowerLeftIv.visibility = View.INVISIBLE
        }
        container.addView(itemView)
        return itemView
    }

    // Identity match works because `instantiateItem` returns the page view itself as its key
    // object.
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj;
    }

    // Tells the pager that no existing page keeps its place, so every data change rebuilds all
    // pages.
    override fun getItemPosition(obj: Any): Int = POSITION_NONE

    override fun getCount(): Int {
        return dataList.size
    }

    // The key object is the page view, so the cast always holds for objects made by
    // `instantiateItem`.
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
