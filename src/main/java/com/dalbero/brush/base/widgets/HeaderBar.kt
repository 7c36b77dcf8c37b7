/*
 * Custom title bar that inflates its own layout and sets it up once from XML attributes in
 * initView: back button, left or centred title, white colours, and left and right texts. Click
 * handlers read the listener fields at click time, so listeners set later still apply. Without a
 * listener, a click finishes or back-presses the hosting Activity. On attach, the bar forces a
 * parent-matching width and the header_bar_height height.
 */
package com.dalbero.brush.base.widgets

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalbero.brush.base.R
import com.dalbero.brush.base.ext.setThrottledOnClickListener

/**
 * 自定义标题栏
 */
class HeaderBar : RelativeLayout {

    /**
     * The setter toggles the right text between VISIBLE and INVISIBLE. The initial false is stored
     * without calling it, so the view keeps its layout visibility.
     */
    var isShowRightButton = false
        set(value) {
            field = value
            findViewById<TextView>(R.id.mRightTv).visibility = if (value) View.VISIBLE else View.INVISIBLE
        }// 是否显示右边按钮

    /**
     * Assigning this in initView runs the setter, which needs the layout already inflated for
     * findViewById to find the back button.
     */
    var isShowBack = true
        set(value) {
            field = value
            findViewById<ImageView>(R.id.mBackBtn).visibility = if (isShowBack) View.VISIBLE else View.INVISIBLE
        } // 是否显示返回按钮


    /**
     * Both default to null, which makes the click handlers fall back to the hosting Activity.
     */
    private var mOnRightClickListener: OnClickListener? = null
    private var mOnLeftIconClickListener: OnClickListener? = null

    private var titleText: String? = null  // 标题
    private var rightText: String? = null // 右边文字
    private var leftText: String? = null // 左边文字
    private var isShowTitleLeft: Boolean = false // title 是否向左边
    private var isWhiteStyle: Boolean = false // 是否白色风格

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor (context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(attrs)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor (context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView(attrs)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Overrides whatever width and height the parent layout gave, each time the bar is
        // attached.
        val params = layoutParams
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = resources.getDimensionPixelOffset(R.dimen.header_bar_height)
        layoutParams = params
    }

    /**
     * 加载布局
     */
    private fun initView(attrs: AttributeSet?) {
        // Must run first: every findViewById below, including the one in the isShowBack setter,
        // depends on these inflated children.
        View.inflate(context, R.layout.layout_header_bar, this)
        if (attrs != null) {
            val typeArray = context.obtainStyledAttributes(attrs, R.styleable.HeaderBar)
            isShowBack = typeArray.getBoolean(R.styleable.HeaderBar_isShowBack, true)
            titleText = typeArray.getString(R.styleable.HeaderBar_titleText)
            leftText = typeArray.getString(R.styleable.HeaderBar_titleLeftText)
            rightText = typeArray.getString(R.styleable.HeaderBar_rightBtnText)
            isShowTitleLeft = typeArray.getBoolean(R.styleable.HeaderBar_isShowTitleLeft, false)
            isWhiteStyle = typeArray.getBoolean(R.styleable.HeaderBar_isWhiteStyle, false)
            typeArray.recycle()
        }
        // Repeats the setter's work so the back button's visibility is also set when no attributes
        // were given.
        findViewById<ImageView>(R.id.mBackBtn).visibility = if (isShowBack) View.VISIBLE else View.INVISIBLE

        if (isWhiteStyle) {
            findViewById<TextView>(R.id.mTitleLeftTv).setTextColor(resources.getColor(R.color.common_white))
            findViewById<TextView>(R.id.mRightTv).setTextColor(resources.getColor(R.color.common_white))
            findViewById<TextView>(R.id.mTitleCenterTv).setTextColor(resources.getColor(R.color.common_white))
            findViewById<ImageView>(R.id.mBackBtn).setImageResource(R.drawable.icon_left_back_white)
        }

        // Exactly one of the two title views is shown. titleText goes into the visible one, and a
        // null title leaves its layout text.
        if (isShowTitleLeft) {
            findViewById<TextView>(R.id.mTitleLeftTv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.mTitleCenterTv).visibility = View.GONE
            titleText?.let {
                findViewById<TextView>(R.id.mTitleLeftTv).text = it
            }
        } else {
            findViewById<TextView>(R.id.mTitleLeftTv).visibility = View.GONE
            findViewById<TextView>(R.id.mTitleCenterTv).visibility = View.VISIBLE
            titleText?.let {
                findViewById<TextView>(R.id.mTitleCenterTv).text = it
            }
        }
        leftText?.let {
            findViewById<TextView>(R.id.mLeftTv).text = it
            // A left text replaces the back button. INVISIBLE keeps the button's space in the
            // layout.
            findViewById<ImageView>(R.id.mBackBtn).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.mLeftTv).visibility = View.VISIBLE
        }
        rightText?.let {
            findViewById<TextView>(R.id.mRightTv).text = it
            findViewById<TextView>(R.id.mRightTv).visibility = View.VISIBLE
            // Goes through the setter, which sets VISIBLE again.
            isShowRightButton = true
            findViewById<TextView>(R.id.mRightTv).setThrottledOnClickListener {
                // Without a right listener the click finishes the Activity. If the context is not
                // an Activity itself, nothing happens.
                if (mOnRightClickListener == null) {
                    if (context is Activity) {
                        (context as Activity).finish()
                    }
                } else {
                    mOnRightClickListener?.onClick(it)
                }
            }
        }
        // The back icon calls onBackPressed rather than finish when no listener is set.
        findViewById<ImageView>(R.id.mBackBtn).setThrottledOnClickListener {
            if (mOnLeftIconClickListener != null) {
                mOnLeftIconClickListener?.onClick(it)
            } else if (context is Activity) {
                (context as Activity).onBackPressed()
            }
        }
        // Shares mOnLeftIconClickListener with the back icon, but its fallback is finish instead
        // of onBackPressed.
        findViewById<TextView>(R.id.mLeftTv).setThrottledOnClickListener {
            if (mOnLeftIconClickListener == null) {
                if (context is Activity) {
                    (context as Activity).finish()
                }
            } else {
                mOnLeftIconClickListener?.onClick(it)
            }
        }
    }

    fun setCenterTitleText(text: String) {
        // Ignored when the title is shown on the left, since the centre view is then GONE.
        if (findViewById<TextView>(R.id.mTitleCenterTv).visibility == View.VISIBLE) {
            findViewById<TextView>(R.id.mTitleCenterTv).text = text
        }
    }

    // 右边文字的颜色设置
    fun setRightTextColor(color: Int) {
        findViewById<TextView>(R.id.mRightTv).setTextColor(color)
    }

    fun setIsShowRight(isShow: Boolean) {
        if (isShow) {
            // Unlike isShowRightButton, this hides with GONE and leaves that property's stored
            // value unchanged.
            findViewById<TextView>(R.id.mRightTv).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.mRightTv).visibility = View.GONE
        }
    }

    // 左边图标点击
    fun setOnLeftIconClickListener(listener: OnClickListener?) {
        this.mOnLeftIconClickListener = listener
    }

    // 右边字体点击
    fun setOnRightTextClickListener(listener: OnClickListener?) {
        this.mOnRightClickListener = listener
    }

}
