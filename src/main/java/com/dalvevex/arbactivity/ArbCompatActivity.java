/*
 * Base activity holding two public fields that ad code reads and writes: whether a Facebook banner
 * has loaded, and the banner's height in pixels.
 */
package com.dalvevex.arbactivity;

import android.app.Activity;

import com.dalvevex.arbfacebook.R;

public class ArbCompatActivity extends Activity {

    public boolean isLoadAdsFacebook = false;
    public int heightBanner = 0;

    public void setLoadAdsFacebook(boolean isLoadAdsFacebook) {
        this.isLoadAdsFacebook = isLoadAdsFacebook;
    }

    /**
     * Keeps heightBanner at the pixels the banner takes: its height once a Facebook banner has
     * loaded, else 0.
     */
    public void settingHeightBanner(boolean isLoad) {
        // An isLoad of true sets the height even while the flag is false, and this method never
        // changes the flag itself.
        if (isLoad || isLoadAdsFacebook) {
            heightBanner = (int) getResources().getDimension(getResources().getBoolean(R.bool.is_tablet) ?
                    R.dimen.arb_banner_height_90 : R.dimen.arb_banner_height_50);
        } else {
            heightBanner = 0;
        }
    }
}
