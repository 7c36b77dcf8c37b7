/*
 * Intro screen whose login button opens PhoneLoginCnActivity and whose two text links open the
 * terms and privacy pages in a browser. The activity adds itself to AppManager in onCreate and
 * calls AppManager.finishActivity on itself in onDestroy.
 */
package com.dalbero.brush.app.ui.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dalbero.brush.R
import com.dalbero.brush.base.common.AppManager
import com.dalbero.brush.user.ui.activity.PhoneLoginCnActivity
import kotlinx.android.synthetic.main.activity_intro.*
import me.jessyan.autosize.internal.CustomAdapt
import org.jetbrains.anko.browse
import org.jetbrains.anko.startActivity

class IntroActivity : AppCompatActivity(), CustomAdapt {

  override fun onCreate(savedInstanceState: Bundle?) {

    // The theme is applied before super.onCreate so the window is created with it.
    setTheme(R.style.AppTheme_White)

    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_intro)

    initView()

    AppManager.instance.addActivity(this)
  }

  override fun isBaseOnWidth(): Boolean {

    return false
  }

  /**
   * With isBaseOnWidth false, AndroidAutoSize scales this screen by height against an 876 dp
   * design size.
   */
  override fun getSizeInDp(): Float {

    return 876f
  }

  override fun onDestroy() {

    super.onDestroy()

    AppManager.instance.finishActivity(this)
  }

  private fun initView() {

    // The register button is hidden, so login is the only account action shown.
    mRegisterBtn.visibility = View.GONE
    mLogInBtn.setOnClickListener {
      startActivity<PhoneLoginCnActivity>()
    }

    mTermServiceTv.setOnClickListener {
      browse("https://tooth-care.example/terms_and_conditions_cn_en20.html")
    }
    mPrivacyPolicyTv.setOnClickListener {
      browse("https://tooth-care.example/privacy_cn_en20.html")
    }
  }
}
