// Stand-in for the ad helper library, which no registry here serves. No ad network here: the
// banner is a blank placeholder and the interstitial is the stand-in in com.google.android.gms.ads.
package nu.kob.library;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdsUtils {
    public static AdRequest getAdRequest() {
        return new AdRequest();
    }

    public static void showAdView(AdRequest adRequest, Activity activity, String adUnitId, LinearLayout layout) {
        View placeholder = new View(activity);
        layout.addView(placeholder, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (50 * activity.getResources().getDisplayMetrics().density)));
    }

    public static InterstitialAd prepareInterstatialAd(Activity activity, String adUnitId) {
        InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.loadAd(getAdRequest());
        return interstitialAd;
    }
}
