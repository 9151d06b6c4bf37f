/*
 * Premium upsell screen. onCreate sets the layout and calls bindViews, which fills the view
 * fields, links the premium pages to a dot indicator, picks a light or dark header image and wires
 * the two buttons; a launch event is then logged. Buy logs a click and opens
 * PremiumActivityVersion2 for a result with request code 1, while Cancel just closes the screen.
 * When that purchase screen returns with result code 1, onActivityResult closes this screen as
 * well, so both leave together.
 */
package com.lorvirex.earthquake

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator
import common.Analytics
import common.PremiumPagerAdapter

class PremiumDetailActivity : AppCompatActivity() {
    companion object {
        @JvmStatic
        private fun onBuyClicked(activity: PremiumDetailActivity, view: View) {
            Analytics.AnalyticsEvents.logEvent("sassla_premium_go_to_purchases_button_clicked", null, /* activity= */ activity)
            // Request code 1 is the value onActivityResult checks to recognise the answer from
            // this launch.
            activity.startActivityForResult(Intent(activity, PremiumActivityVersion2::class.java), 1)
        }

        @JvmStatic
        private fun onCancelClicked(activity: PremiumDetailActivity, view: View) {
            activity.finish()
        }
    }

    private lateinit var viewPager: DynamicHeightViewPager

    private fun bindViews() {
        headerImage = findViewById<ImageView>(R.id.PremiumHeader)
        viewPager = findViewById<DynamicHeightViewPager>(R.id.PremiumViewPager)
        pagerIndicator = findViewById<WormDotsIndicator>(R.id.PremiumPagerIndicator)
        pagerAdapter = PremiumPagerAdapter(supportFragmentManager)
        cancelButton = findViewById<MaterialButton>(R.id.PremiumCancelButton)
        buyButton = findViewById<MaterialButton>(R.id.PremiumBuyButton)
        // The pager gets its adapter before the indicator is linked, so the indicator is attached
        // to a pager that already has its pages.
        viewPager.setAdapter(pagerAdapter)
        pagerIndicator.setViewPager(viewPager)
        buyButton.setOnClickListener { v -> onBuyClicked(this, v) }
        cancelButton.setOnClickListener { v -> onCancelClicked(this, v) }
        if (analytics.isDarkModeEnabled(this)) headerImage.setImageResource(R.drawable.sassla_premium_title_dark)
        else headerImage.setImageResource(R.drawable.sassla_premium_title)
    }

    private lateinit var pagerAdapter: PremiumPagerAdapter

    private lateinit var buyButton: MaterialButton

    private lateinit var cancelButton: MaterialButton

    private lateinit var pagerIndicator: WormDotsIndicator

    private lateinit var headerImage: ImageView

    private val analytics = Analytics()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, /* data= */ data)
        // Both codes must be 1; a plain RESULT_CANCELED (0) from the purchase screen leaves this
        // screen open.
        if (requestCode == 1 && resultCode == 1) finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(/* savedInstanceState= */ savedInstanceState)
        setContentView(R.layout.activity_premium_detail)
        // Must follow setContentView, because the lateinit view fields are filled by findViewById,
        // and reading one before bindViews runs throws UninitializedPropertyAccessException.
        bindViews()
        Analytics.AnalyticsEvents.logEvent("sassla_premium_detail_activity_launched", null, /* activity= */ this)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
