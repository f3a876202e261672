/*
 * Shows a description screen: a local HTML page from the app's assets in a WebView, a banner ad,
 * and a full-screen ad that starts loading as soon as the screen is created. A button handler then
 * moves on to the GasInstall screen.
 */
package mod.minecraft.addon.maps.block.games.crafting.building.Skyblock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Deskripsi extends AppCompatActivity {
    private InterstitialAd mInterstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deskripsi);
        //INTERSTITIAL AD
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Loading starts here so the ad may be ready by the time toInstallationGuide runs;
        // isLoaded stays false until this load finishes.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // BANNER AD
        AdView mAdView = findViewById(R.id.adView);
        final AdRequest adReq = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();
        mAdView.loadAd(adReq);
        WebView webView = findViewById(R.id.webView1);
        webView.loadUrl("file:///android_asset/index.html");


    }

    /**
     * Takes a View, the form used by click handlers bound in the layout. It starts GasInstall
     * first, then shows the full-screen ad only if it has already loaded; otherwise the tap just
     * opens the next screen.
     */
    public void toInstallationGuide (View v) {
        Intent myIntent = new Intent(Deskripsi.this, GasInstall.class);
        this.startActivity(myIntent);
        // Show Ads
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
