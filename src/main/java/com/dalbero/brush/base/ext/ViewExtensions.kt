/*
 * Extension functions that wire Android views to callbacks and restyle them from a TagStyle value.
 * The click, text-change, editor-action and throttled-click helpers each install a new listener on
 * the view, or on a given EditText, and call the supplied lambda from it. Each tracker-style
 * helper is one when over TagStyle that picks a drawable, colour or selector resource, and in
 * every one of them the else branch gives the same resource as DEFAULT. Several of these mappings
 * follow the same colour suffix per style, so a style added to one usually needs a branch in all
 * of them. Text and tint colours are resolved through BaseApplication.context rather than the
 * view's own context.
 */
package com.dalbero.brush.base.ext

import android.app.AlertDialog
import android.graphics.drawable.Drawable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.graphics.drawable.DrawableCompat
import com.dalbero.brush.base.R
import com.dalbero.brush.base.common.BaseApplication
import com.dalbero.brush.base.data.protocol.TagStyle
import com.dalbero.brush.base.utils.GlideUtils
import com.dalbero.brush.base.utils.ImageSaver
import com.dalbero.brush.base.widgets.DefaultTextWatcher

/**
 * Replaces any click listener already on the view. The clicked View argument is dropped, so the
 * lambda gets no reference to it.
 */
fun View.onClick(method: () -> Unit) {
    this.setOnClickListener { method() }
}

/**
 * Re-evaluates method on every text change of et and writes the result to isEnabled. Nothing runs
 * when the watcher is attached, so the button keeps its current enabled state until the first
 * edit. Each call adds another watcher rather than replacing one, so calling it twice on the same
 * pair evaluates two lambdas per keystroke.
 */
fun Button.enable(et: EditText, method: () -> Boolean) {
    et.addTextChangedListener(
        object : DefaultTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The label is needed because a plain this here is the anonymous watcher, not the
                // Button.
                this@enable.isEnabled = method()
            }
        }
    )
}

/**
 * Same pattern as enable, but toggles visibility. INVISIBLE rather than GONE keeps the icon's
 * layout space, so surrounding views do not shift when the predicate flips.
 */
fun ImageView.visible(et: EditText, method: () -> Boolean) {
    et.addTextChangedListener(
        object : DefaultTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                this@visible.visibility = if (method()) View.VISIBLE else View.INVISIBLE
            }
        }
    )
}

/**
 * Passes the view's own context, the url and the view to GlideUtils; loading, caching and failure
 * handling are all left to that helper.
 */
fun ImageView.loadNetworkUrl(url: String) {
    GlideUtils.loadImage(context, url, this)
}

/**
 * Picks the icon drawable for a style. Resource names do not always follow the enum name: DRAGON
 * uses the dinosaur drawable, and PRO0 through PRO4 use pro_white, pro_blue, pro_green, pro_yellow
 * and pro_orange.
 */
fun ImageView.loadTrackerStyle(tagStyle: TagStyle) {
    when (tagStyle) {
        TagStyle.DEFAULT -> {
            setImageResource(R.drawable.image_tracker_default)
        }
        TagStyle.FLAMINGO -> {
            setImageResource(R.drawable.image_tracker_flamingo)
        }
        TagStyle.UNICORN -> {
            setImageResource(R.drawable.image_tracker_unicorn)
        }
        TagStyle.CAR -> {
            setImageResource(R.drawable.image_tracker_car)
        }
        TagStyle.PEACOCK -> {
            setImageResource(R.drawable.image_tracker_peacock)
        }
        TagStyle.ORANGE -> {
            setImageResource(R.drawable.image_tracker_orange)
        }
        TagStyle.DRAGON -> {
            setImageResource(R.drawable.image_tracker_dinosaur)
        }
        TagStyle.ASTRONAUT -> {
            setImageResource(R.drawable.image_tracker_astronaut)
        }
        TagStyle.PEACE -> {
            setImageResource(R.drawable.image_tracker_peace)
        }
        TagStyle.HEART -> {
            setImageResource(R.drawable.image_tracker_heart)
        }
        TagStyle.PRO0 -> {
            setImageResource(R.drawable.image_tracker_pro_white)
        }
        TagStyle.PRO1 -> {
            setImageResource(R.drawable.image_tracker_pro_blue)
        }
        TagStyle.PRO2 -> {
            setImageResource(R.drawable.image_tracker_pro_green)
        }
        TagStyle.PRO3 -> {
            setImageResource(R.drawable.image_tracker_pro_yellow)
        }
        TagStyle.PRO4 -> {
            setImageResource(R.drawable.image_tracker_pro_orange)
        }
        TagStyle.FLAG -> {
            setImageResource(R.drawable.image_tracker_flag)
        }
        TagStyle.TRUCK -> {
            setImageResource(R.drawable.image_tracker_truck)
        }
        TagStyle.NFL -> {
            setImageResource(R.drawable.image_tracker_nfl)
        }
        TagStyle.BASEBALL -> {
            setImageResource(R.drawable.image_tracker_baseball)
        }
        TagStyle.PANDA -> {
            setImageResource(R.drawable.image_tracker_panda)
        }
        TagStyle.SURFING -> {
            setImageResource(R.drawable.image_tracker_surfing)
        }
        TagStyle.PENGUIN -> {
            setImageResource(R.drawable.image_tracker_penguin)
        }
        TagStyle.FOXCREAM -> {
            setImageResource(R.drawable.image_tracker_foxcream)
        }
        else -> {
            // Reached for any TagStyle value without its own branch. It shows the same icon as
            // DEFAULT, so a style with no branch renders as the default instead of failing.
            setImageResource(R.drawable.image_tracker_default)
        }
    }
}

/**
 * Sets a rounded tag background per style. Several styles share one drawable: CAR, PEACE, PRO0,
 * PRO1 and FOXCREAM all get light_blue3, so editing that drawable restyles all five. DEFAULT and
 * the fallback use grey instead of a light tint.
 */
fun View.loadTrackerBgColor(tagStyle: TagStyle) {
    when (tagStyle) {
        TagStyle.DEFAULT -> {
            setBackgroundResource(R.drawable.tag_item_background_grey_8)
        }
        TagStyle.FLAMINGO -> {
            setBackgroundResource(R.drawable.tag_item_background_light_pink_8)
        }
        TagStyle.UNICORN -> {
            setBackgroundResource(R.drawable.tag_item_background_light_purple_8)
        }
        TagStyle.CAR -> {
            setBackgroundResource(R.drawable.tag_item_background_light_blue3_8)
        }
        TagStyle.PEACOCK -> {
            setBackgroundResource(R.drawable.tag_item_background_light_green2_8)
        }
        TagStyle.ORANGE -> {
            setBackgroundResource(R.drawable.tag_item_background_light_orange_8)
        }
        TagStyle.DRAGON -> {
            setBackgroundResource(R.drawable.tag_item_background_light_black_8)
        }
        TagStyle.ASTRONAUT -> {
            setBackgroundResource(R.drawable.tag_item_background_light_blue1_8)
        }
        TagStyle.PEACE -> {
            setBackgroundResource(R.drawable.tag_item_background_light_blue3_8)
        }
        TagStyle.HEART -> {
            setBackgroundResource(R.drawable.tag_item_background_light_red_8)
        }
        TagStyle.PRO0 -> {
            setBackgroundResource(R.drawable.tag_item_background_light_blue3_8)
        }
        TagStyle.PRO1 -> {
            setBackgroundResource(R.drawable.tag_item_background_light_blue3_8)
        }
        TagStyle.PRO2 -> {
            setBackgroundResource(R.drawable.tag_item_background_light_green2_8)
        }
        TagStyle.PRO3 -> {
            setBackgroundResource(R.drawable.tag_item_background_light_yellow_8)
        }
        TagStyle.PRO4 -> {
            setBackgroundResource(R.drawable.tag_item_background_light_orange_8)
        }
        TagStyle.FLAG -> {
            setBackgroundResource(R.drawable.tag_item_background_light_blue1_8)
        }
        TagStyle.TRUCK -> {
            setBackgroundResource(R.drawable.tag_item_background_light_yellow_8)
        }
        TagStyle.NFL -> {
            setBackgroundResource(R.drawable.tag_item_background_light_green2_8)
        }
        TagStyle.BASEBALL -> {
            setBackgroundResource(R.drawable.tag_item_background_light_orange_8)
        }
        TagStyle.PANDA -> {
            setBackgroundResource(R.drawable.tag_item_background_light_black_8)
        }
        TagStyle.SURFING -> {
            setBackgroundResource(R.drawable.tag_item_background_light_yellow_8)
        }
        TagStyle.PENGUIN -> {
            setBackgroundResource(R.drawable.tag_item_background_light_blue1_8)
        }
        TagStyle.FOXCREAM -> {
            setBackgroundResource(R.drawable.tag_item_background_light_blue3_8)
        }
        else -> {
            setBackgroundResource(R.drawable.tag_item_background_grey_8)
        }
    }
}

/**
 * Sets the full profile background image for a style. DEFAULT and the fallback use
 * profile_background_default, the only name here without the image_ prefix. PRO0 shares pro_blue
 * with PRO1, even though loadTrackerStyle gives PRO0 the white icon.
 */
fun View.loadTrackerBgImage(tagStyle: TagStyle) {
    when (tagStyle) {
        TagStyle.DEFAULT -> {
            setBackgroundResource(R.drawable.profile_background_default)
        }
        TagStyle.FLAMINGO -> {
            setBackgroundResource(R.drawable.image_profile_background_flamingo)
        }
        TagStyle.UNICORN -> {
            setBackgroundResource(R.drawable.image_profile_background_unicorn)
        }
        TagStyle.CAR -> {
            setBackgroundResource(R.drawable.image_profile_background_car)
        }
        TagStyle.PEACOCK -> {
            setBackgroundResource(R.drawable.image_profile_background_peacock)
        }
        TagStyle.ORANGE -> {
            setBackgroundResource(R.drawable.image_profile_background_orange)
        }
        TagStyle.DRAGON -> {
            setBackgroundResource(R.drawable.image_profile_background_dinosaur)
        }
        TagStyle.ASTRONAUT -> {
            setBackgroundResource(R.drawable.image_profile_background_astronaut)
        }
        TagStyle.PEACE -> {
            setBackgroundResource(R.drawable.image_profile_background_peace)
        }
        TagStyle.HEART -> {
            setBackgroundResource(R.drawable.image_profile_background_heart)
        }
        TagStyle.PRO0 -> {
            setBackgroundResource(R.drawable.image_profile_background_pro_blue)
        }
        TagStyle.PRO1 -> {
            setBackgroundResource(R.drawable.image_profile_background_pro_blue)
        }
        TagStyle.PRO2 -> {
            setBackgroundResource(R.drawable.image_profile_background_pro_green)
        }
        TagStyle.PRO3 -> {
            setBackgroundResource(R.drawable.image_profile_background_pro_yellow)
        }
        TagStyle.PRO4 -> {
            setBackgroundResource(R.drawable.image_profile_background_pro_orange)
        }
        TagStyle.FLAG -> {
            setBackgroundResource(R.drawable.image_profile_background_flag)
        }
        TagStyle.TRUCK -> {
            setBackgroundResource(R.drawable.image_profile_background_truck)
        }
        TagStyle.NFL -> {
            setBackgroundResource(R.drawable.image_profile_background_nfl)
        }
        TagStyle.BASEBALL -> {
            setBackgroundResource(R.drawable.image_profile_background_baseball)
        }
        TagStyle.PANDA -> {
            setBackgroundResource(R.drawable.image_profile_background_panda)
        }
        TagStyle.SURFING -> {
            setBackgroundResource(R.drawable.image_profile_background_surfing)
        }
        TagStyle.PENGUIN -> {
            setBackgroundResource(R.drawable.image_profile_background_penguin)
        }
        TagStyle.FOXCREAM -> {
            setBackgroundResource(R.drawable.image_profile_background_foxcream)
        }
        else -> {
            setBackgroundResource(R.drawable.profile_background_default)
        }
    }
}

/**
 * Uses colour resources rather than drawables as the background. setBackgroundResource accepts a
 * colour id and produces a flat colour fill. DEFAULT maps to tracker_light_blue_2 here, while the
 * border and text mappings give DEFAULT the blue3 family, so this mapping does not share their
 * colour suffixes.
 */
fun View.loadTrackerBgStyleColor(tagStyle: TagStyle) {
    when (tagStyle) {
        TagStyle.DEFAULT -> {
            setBackgroundResource(R.color.tracker_light_blue_2)
        }
        TagStyle.FLAMINGO -> {
            setBackgroundResource(R.color.titlebar_pink)
        }
        TagStyle.UNICORN -> {
            setBackgroundResource(R.color.tracker_light_purple)
        }
        TagStyle.CAR -> {
            setBackgroundResource(R.color.tracker_light_blue_3)
        }
        TagStyle.PEACOCK -> {
            setBackgroundResource(R.color.tracker_light_green_2)
        }
        TagStyle.ORANGE -> {
            setBackgroundResource(R.color.titlebar_orange)
        }
        TagStyle.DRAGON -> {
            setBackgroundResource(R.color.tracker_dark_black)
        }
        TagStyle.ASTRONAUT -> {
            setBackgroundResource(R.color.tracker_dark_blue_2)
        }
        TagStyle.PEACE -> {
            setBackgroundResource(R.color.tracker_light_blue_3)
        }
        TagStyle.HEART -> {
            setBackgroundResource(R.color.titlebar_red)
        }
        TagStyle.PRO0 -> {
            setBackgroundResource(R.color.tracker_light_blue_3)
        }
        TagStyle.PRO1 -> {
            setBackgroundResource(R.color.tracker_light_blue_3)
        }
        TagStyle.PRO2 -> {
            setBackgroundResource(R.color.tracker_light_green_2)
        }
        TagStyle.PRO3 -> {
            setBackgroundResource(R.color.tracker_light_yellow)
        }
        TagStyle.PRO4 -> {
            setBackgroundResource(R.color.titlebar_orange)
        }
        TagStyle.FLAG -> {
            setBackgroundResource(R.color.tracker_dark_blue_2)
        }
        TagStyle.TRUCK -> {
            setBackgroundResource(R.color.tracker_light_yellow)
        }
        TagStyle.NFL -> {
            setBackgroundResource(R.color.tracker_light_green_2)
        }
        TagStyle.BASEBALL -> {
            setBackgroundResource(R.color.titlebar_orange)
        }
        TagStyle.PANDA -> {
            setBackgroundResource(R.color.tracker_dark_black)
        }
        TagStyle.SURFING -> {
            setBackgroundResource(R.color.tracker_light_yellow)
        }
        TagStyle.PENGUIN -> {
            setBackgroundResource(R.color.tracker_dark_blue_2)
        }
        TagStyle.FOXCREAM -> {
            setBackgroundResource(R.color.tracker_light_blue_3)
        }
        else -> {
            setBackgroundResource(R.color.tracker_light_blue_2)
        }
    }
}

/**
 * Draws the unselected border for a style. For every style, its colour suffix matches the one in
 * loadTrackerUnselectedTextColor; for example, ASTRONAUT, FLAG and PENGUIN all get blue1 in both.
 * Change the two mappings together so a chip using both stays consistent.
 */
fun View.loadTrackerBgStyleUnSelectedColorBorder(tagStyle: TagStyle) {
    when (tagStyle) {
        TagStyle.DEFAULT -> {
            setBackgroundResource(R.drawable.border_corner_unselected_light_blue3_4)
        }
        TagStyle.FLAMINGO -> {
            setBackgroundResource(R.drawable.border_corner_unselected_light_pink_4)
        }
        TagStyle.UNICORN -> {
            setBackgroundResource(R.drawable.border_corner_unselected_light_purple_4)
        }
        TagStyle.CAR -> {
            setBackgroundResource(R.drawable.border_corner_unselected_light_blue3_4)
        }
        TagStyle.PEACOCK -> {
            setBackgroundResource(R.drawable.border_corner_unselected_light_green2_4)
        }
        TagStyle.ORANGE -> {
            setBackgroundResource(R.drawable.border_corner_unselected_light_orange_4)
        }
        TagStyle.DRAGON -> {
            // The black variant's resource name is spelled unslected, and both DRAGON and PANDA
            // use it. The reference must keep that spelling, or R has no such field and the build
            // fails.
            setBackgroundResource(R.drawable.border_corner_unslected_light_black_4)
        }
        TagStyle.ASTRONAUT -> {
            setBackgroundResource(R.drawable.border_corner_unselected_light_blue1_4)
        }
        TagStyle.PEACE -> {
            setBackgroundResource(R.drawable.border_corner_unselected_light_blue3_4)
        }
        TagStyle.HEART -> {
            setBackgroundResource(R.drawable.border_corner_unselected_light_red_4)
        }
        TagStyle.PRO0 -> {
            setBackgroundResource(R.drawable.border_corner_unselected_light_blue3_4)
        }
        TagStyle.PRO1 -> {
            setBackgroundResource(R.drawable.border_corner_unselected_light_blue3_4)
        }
        TagStyle.PRO2 -> {
            setBackgroundResource(R.drawable.border_corner_unselected_light_green2_4)
        }
        TagStyle.PRO3 -> {
            setBackgroundResource(R.drawable.border_corner_unselected_light_yellow_4)
        }
        TagStyle.PRO4 -> {
            setBackgroundResource(R.drawable.border_corner_unselected_light_orange_4)
        }
        TagStyle.FLAG -> {
            setBackgroundResource(R.drawable.border_corner_unselected_light_blue1_4)
        }
        TagStyle.TRUCK -> {
            setBackgroundResource(R.drawable.border_corner_unselected_light_yellow_4)
        }
        TagStyle.NFL -> {
            setBackgroundResource(R.drawable.border_corner_unselected_light_green2_4)
        }
        TagStyle.BASEBALL -> {
            setBackgroundResource(R.drawable.border_corner_unselected_light_orange_4)
        }
        TagStyle.PANDA -> {
            setBackgroundResource(R.drawable.border_corner_unslected_light_black_4)
        }
        TagStyle.SURFING -> {
            setBackgroundResource(R.drawable.border_corner_unselected_light_yellow_4)
        }
        TagStyle.PENGUIN -> {
            setBackgroundResource(R.drawable.border_corner_unselected_light_blue1_4)
        }
        TagStyle.FOXCREAM -> {
            setBackgroundResource(R.drawable.border_corner_unselected_light_blue3_4)
        }
        else -> {
            setBackgroundResource(R.drawable.border_corner_unselected_light_blue3_4)
        }
    }
}

/**
 * Selected counterpart of the unselected border. In every branch, including else, it uses the dark
 * drawable with the same colour suffix as the light one chosen there; for example, HEART's
 * light_red becomes dark_red. Both helpers go through setBackgroundResource, so calling one after
 * the other swaps the whole background rather than layering them.
 */
fun View.loadTrackerBgStyleSelectedColorBorder(tagStyle: TagStyle) {
    when (tagStyle) {
        TagStyle.DEFAULT -> {
            setBackgroundResource(R.drawable.border_corner_selected_dark_blue3_4)
        }
        TagStyle.FLAMINGO -> {
            setBackgroundResource(R.drawable.border_corner_selected_dark_pink_4)
        }
        TagStyle.UNICORN -> {
            setBackgroundResource(R.drawable.border_corner_selected_dark_purple_4)
        }
        TagStyle.CAR -> {
            setBackgroundResource(R.drawable.border_corner_selected_dark_blue3_4)
        }
        TagStyle.PEACOCK -> {
            setBackgroundResource(R.drawable.border_corner_selected_dark_green2_4)
        }
        TagStyle.ORANGE -> {
            setBackgroundResource(R.drawable.border_corner_selected_dark_orange_4)
        }
        TagStyle.DRAGON -> {
            setBackgroundResource(R.drawable.border_corner_selected_dark_black_4)
        }
        TagStyle.ASTRONAUT -> {
            setBackgroundResource(R.drawable.border_corner_selected_dark_blue1_4)
        }
        TagStyle.PEACE -> {
            setBackgroundResource(R.drawable.border_corner_selected_dark_blue3_4)
        }
        TagStyle.HEART -> {
            setBackgroundResource(R.drawable.border_corner_selected_dark_red_4)
        }
        TagStyle.PRO0 -> {
            setBackgroundResource(R.drawable.border_corner_selected_dark_blue3_4)
        }
        TagStyle.PRO1 -> {
            setBackgroundResource(R.drawable.border_corner_selected_dark_blue3_4)
        }
        TagStyle.PRO2 -> {
            setBackgroundResource(R.drawable.border_corner_selected_dark_green2_4)
        }
        TagStyle.PRO3 -> {
            setBackgroundResource(R.drawable.border_corner_selected_dark_yellow_4)
        }
        TagStyle.PRO4 -> {
            setBackgroundResource(R.drawable.border_corner_selected_dark_orange_4)
        }
        TagStyle.FLAG -> {
            setBackgroundResource(R.drawable.border_corner_selected_dark_blue1_4)
        }
        TagStyle.TRUCK -> {
            setBackgroundResource(R.drawable.border_corner_selected_dark_yellow_4)
        }
        TagStyle.NFL -> {
            setBackgroundResource(R.drawable.border_corner_selected_dark_green2_4)
        }
        TagStyle.BASEBALL -> {
            setBackgroundResource(R.drawable.border_corner_selected_dark_orange_4)
        }
        TagStyle.PANDA -> {
            setBackgroundResource(R.drawable.border_corner_selected_dark_black_4)
        }
        TagStyle.SURFING -> {
            setBackgroundResource(R.drawable.border_corner_selected_dark_yellow_4)
        }
        TagStyle.PENGUIN -> {
            setBackgroundResource(R.drawable.border_corner_selected_dark_blue1_4)
        }
        TagStyle.FOXCREAM -> {
            setBackgroundResource(R.drawable.border_corner_selected_dark_blue3_4)
        }
        else -> {
            setBackgroundResource(R.drawable.border_corner_selected_dark_blue3_4)
        }
    }
}

/**
 * Resolves each colour through BaseApplication.context rather than the TextView's own context,
 * using the single-argument Resources.getColor, which applies no theme. setTextColor with a plain
 * int replaces any ColorStateList set on the view earlier, so pressed or disabled text colours are
 * lost.
 */
fun TextView.loadTrackerUnselectedTextColor(tagStyle: TagStyle) {
    when (tagStyle) {
        TagStyle.DEFAULT -> {
            setTextColor(BaseApplication.context.resources.getColor(R.color.tracker_light_blue_3))
        }
        TagStyle.FLAMINGO -> {
            setTextColor(BaseApplication.context.resources.getColor(R.color.tracker_light_pink))
        }
        TagStyle.UNICORN -> {
            setTextColor(BaseApplication.context.resources.getColor(R.color.tracker_light_purple))
        }
        TagStyle.CAR -> {
            setTextColor(BaseApplication.context.resources.getColor(R.color.tracker_light_blue_3))
        }
        TagStyle.PEACOCK -> {
            setTextColor(BaseApplication.context.resources.getColor(R.color.tracker_light_green_2))
        }
        TagStyle.ORANGE -> {
            setTextColor(BaseApplication.context.resources.getColor(R.color.tracker_light_orange))
        }
        TagStyle.DRAGON -> {
            setTextColor(BaseApplication.context.resources.getColor(R.color.tracker_light_black))
        }
        TagStyle.ASTRONAUT -> {
            setTextColor(BaseApplication.context.resources.getColor(R.color.tracker_light_blue_1))
        }
        TagStyle.PEACE -> {
            setTextColor(BaseApplication.context.resources.getColor(R.color.tracker_light_blue_3))
        }
        TagStyle.HEART -> {
            setTextColor(BaseApplication.context.resources.getColor(R.color.tracker_light_red))
        }
        TagStyle.PRO0 -> {
            setTextColor(BaseApplication.context.resources.getColor(R.color.tracker_light_blue_3))
        }
        TagStyle.PRO1 -> {
            setTextColor(BaseApplication.context.resources.getColor(R.color.tracker_light_blue_3))
        }
        TagStyle.PRO2 -> {
            setTextColor(BaseApplication.context.resources.getColor(R.color.tracker_light_green_2))
        }
        TagStyle.PRO3 -> {
            setTextColor(BaseApplication.context.resources.getColor(R.color.tracker_light_yellow))
        }
        TagStyle.PRO4 -> {
            setTextColor(BaseApplication.context.resources.getColor(R.color.tracker_light_orange))
        }
        TagStyle.FLAG -> {
            setTextColor(BaseApplication.context.resources.getColor(R.color.tracker_light_blue_1))
        }
        TagStyle.TRUCK -> {
            setTextColor(BaseApplication.context.resources.getColor(R.color.tracker_light_yellow))
        }
        TagStyle.NFL -> {
            setTextColor(BaseApplication.context.resources.getColor(R.color.tracker_light_green_2))
        }
        TagStyle.BASEBALL -> {
            setTextColor(BaseApplication.context.resources.getColor(R.color.tracker_light_orange))
        }
        TagStyle.PANDA -> {
            setTextColor(BaseApplication.context.resources.getColor(R.color.tracker_light_black))
        }
        TagStyle.SURFING -> {
            setTextColor(BaseApplication.context.resources.getColor(R.color.tracker_light_yellow))
        }
        TagStyle.PENGUIN -> {
            setTextColor(BaseApplication.context.resources.getColor(R.color.tracker_light_blue_1))
        }
        TagStyle.FOXCREAM -> {
            setTextColor(BaseApplication.context.resources.getColor(R.color.tracker_light_blue_3))
        }
        else -> {
            setTextColor(BaseApplication.context.resources.getColor(R.color.tracker_light_blue_3))
        }
    }
}

/**
 * Button overload of loadTrackerStyle. Button is not an ImageView, so a call on a Button resolves
 * here and not to the icon helper. The blue3 family (DEFAULT, CAR, PEACE, PRO0, PRO1, FOXCREAM)
 * uses the unsuffixed selector, and the blue1 family (ASTRONAUT, FLAG, PENGUIN) uses the blue2
 * one.
 */
fun Button.loadTrackerStyle(tagStyle: TagStyle) {
    when (tagStyle) {
        TagStyle.DEFAULT -> {
            setBackgroundResource(R.drawable.btn_first_selector_round)
        }
        TagStyle.FLAMINGO -> {
            setBackgroundResource(R.drawable.btn_first_selector_round_pink)
        }
        TagStyle.UNICORN -> {
            setBackgroundResource(R.drawable.btn_first_selector_round_purple)
        }
        TagStyle.CAR -> {
            setBackgroundResource(R.drawable.btn_first_selector_round)
        }
        TagStyle.PEACOCK -> {
            setBackgroundResource(R.drawable.btn_first_selector_round_green)
        }
        TagStyle.ORANGE -> {
            setBackgroundResource(R.drawable.btn_first_selector_round_orange)
        }
        TagStyle.DRAGON -> {
            setBackgroundResource(R.drawable.btn_first_selector_round_black)
        }
        TagStyle.ASTRONAUT -> {
            setBackgroundResource(R.drawable.btn_first_selector_round_blue2)
        }
        TagStyle.PEACE -> {
            setBackgroundResource(R.drawable.btn_first_selector_round)
        }
        TagStyle.HEART -> {
            setBackgroundResource(R.drawable.btn_first_selector_round_red)
        }
        TagStyle.PRO0 -> {
            setBackgroundResource(R.drawable.btn_first_selector_round)
        }
        TagStyle.PRO1 -> {
            setBackgroundResource(R.drawable.btn_first_selector_round)
        }
        TagStyle.PRO2 -> {
            setBackgroundResource(R.drawable.btn_first_selector_round_green)
        }
        TagStyle.PRO3 -> {
            setBackgroundResource(R.drawable.btn_first_selector_round_yellow)
        }
        TagStyle.PRO4 -> {
            setBackgroundResource(R.drawable.btn_first_selector_round_orange)
        }
        TagStyle.FLAG -> {
            setBackgroundResource(R.drawable.btn_first_selector_round_blue2)
        }
        TagStyle.TRUCK -> {
            setBackgroundResource(R.drawable.btn_first_selector_round_yellow)
        }
        TagStyle.NFL -> {
            setBackgroundResource(R.drawable.btn_first_selector_round_green)
        }
        TagStyle.BASEBALL -> {
            setBackgroundResource(R.drawable.btn_first_selector_round_orange)
        }
        TagStyle.PANDA -> {
            setBackgroundResource(R.drawable.btn_first_selector_round_black)
        }
        TagStyle.SURFING -> {
            setBackgroundResource(R.drawable.btn_first_selector_round_yellow)
        }
        TagStyle.PENGUIN -> {
            setBackgroundResource(R.drawable.btn_first_selector_round_blue2)
        }
        TagStyle.FOXCREAM -> {
            setBackgroundResource(R.drawable.btn_first_selector_round)
        }
        else -> {
            setBackgroundResource(R.drawable.btn_first_selector_round)
        }
    }
}

/**
 * The string is passed as a file name to an ImageSaver built on the application context; it is not
 * fetched as a URL. The load completes inside this call on the caller's thread before the bitmap
 * is set.
 */
fun ImageView.loadLocalUrl(url: String) {
    val bitmap = ImageSaver(BaseApplication.context)
        .setFileName(url).load()
    setImageBitmap(bitmap)
}

/**
 * getButton returns null for a button the dialog lacks, or before the dialog's views exist, so
 * call this after show(). The safe calls then skip absent buttons instead of throwing. All three
 * buttons get the same colour, resolved through the dialog's own context.
 */
fun AlertDialog.changeButtonColor(@ColorRes colorRes: Int) {
    this.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(
        this.context.resources.getColor(
            colorRes
        )
    )
    this.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(
        this.context.resources.getColor(
            colorRes
        )
    )
    this.getButton(AlertDialog.BUTTON_NEUTRAL)?.setTextColor(
        this.context.resources.getColor(
            colorRes
        )
    )
}

/**
 * Callers must use the returned drawable, not the receiver. On older platforms DrawableCompat.wrap
 * returns a new object, and the tint is applied only to that object. The colour comes from
 * BaseApplication.context through the theme-less getColor.
 */
fun Drawable.tintwith(@ColorRes colorRes: Int): Drawable {
    val wrappedDrawable = DrawableCompat.wrap(this)
    DrawableCompat.setTint(
        wrappedDrawable,
        BaseApplication.context.resources.getColor(colorRes)
    )
    return wrappedDrawable
}

/**
 * Runs func only for IME_ACTION_DONE, but the listener returns true for every action. Next, Search
 * and the other actions are therefore reported as consumed, and their default handling, such as
 * moving focus on Next, does not happen.
 */
fun EditText.onSubmit(func: () -> Unit) {
    this.setOnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            func()
        }
        true
    }
}

/**
 * Drops clicks that arrive within millis of the previous click, measured with
 * System.currentTimeMillis.
 */
fun View.setThrottledOnClickListener(
    millis: Long = 300L,
    callback: (View) -> Unit
) {
    setOnClickListener(object : View.OnClickListener {
        // Per-listener state. Each call creates a new listener object, so the throttle window is
        // not shared between views or between successive installs on one view.
        private var lastClick = 0L
        override fun onClick(v: View) {
            val now = System.currentTimeMillis()
            // The comparison is strict: with the default 300, a click exactly 300 ms after the
            // last one is dropped. The first click passes for any ordinary millis because
            // lastClick starts at 0.
            if (now - lastClick > millis) {
                // Passes the view the listener was installed on, which is the same view as v here.
                callback(this@setThrottledOnClickListener)
            }
            // Updated even when the click was dropped, so every tap restarts the window. With
            // millis 300, taps at 1000, 1200, 1450 and 1800 run the callback only at 1000 and
            // 1800, because 1200 and 1450 each fall within 300 ms of the tap before them.
            lastClick = now
        }
    })
}
