/*
 * Installs and opens a Skyblock world. The bundled asset is copied into the Downloads folder of
 * external storage, then handed through a FileProvider URI to whichever app views it. onCreate
 * asks for write access to storage on API 23 and above and shows status rows based on the answer;
 * on older versions all four granted rows show at once. If the file already exists, startDownload
 * opens it directly; otherwise it copies the file first and opens it seven seconds later from a
 * timer thread.
 */
package mod.minecraft.addon.maps.block.games.crafting.building.Skyblock;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class GasInstall extends AppCompatActivity {

    /**
     * Names both the asset that is read and the file written to and opened from Downloads, so an
     * asset with this exact name must exist.
     */
    String filename = "Skyblock.mcworld";
    private InterstitialAd mInterstitialAd;
    /**
     * Matched in onRequestPermissionsResult; any other request code matches no case in the switch
     * and changes nothing.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gasinstall);

        // Runtime permissions start at API 23. Below that, the manifest permission already
        // applies, so every granted row is shown without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // checkPermission both tests the permission and, when it is granted, reveals the
            // mcpegranted row; only a negative result leads to a request.
            if (!checkPermission()) {
                requestPermission();
            }
        } else {
            TableRow granted = findViewById(R.id.mcpegranted);
            TableRow granted2 = findViewById(R.id.mcpegranted2);
            TableRow granted3 = findViewById(R.id.mcpegranted3);
            TableRow granted4 = findViewById(R.id.mcpegranted4);
            granted.setVisibility(View.VISIBLE);
            granted2.setVisibility(View.VISIBLE);
            granted3.setVisibility(View.VISIBLE);
            granted4.setVisibility(View.VISIBLE);
        }

        //INTERSTITIAL ADS
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // BANNER ADS
        AdView mAdView = findViewById(R.id.adView);
        final AdRequest adReq = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();
        mAdView.loadAd(adReq);
    }

    /**
     * Shows the full-screen ad if it has loaded, then either opens an existing world or copies it
     * from assets and opens it later.
     */
    public void startDownload(View view) {

        // Ads
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }

        File checkPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + filename);
        if (checkPath.exists()) {
            Toast.makeText(getApplicationContext(), "Launching...", Toast.LENGTH_LONG).show();
            Intent intent= new Intent(Intent.ACTION_VIEW);
            // The authority must match a FileProvider declared for this package, or getUriForFile
            // throws. The read-grant flag lets the receiving app read the content URI without its
            // own storage permission.
            Uri worldUri = FileProvider.getUriForFile(this,
                    getApplicationContext()
                            .getPackageName() + ".fileProvider", checkPath);
            intent.setDataAndType(worldUri, "application/octet-stream");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } else {
            // The three toasts are queued and shown one after another, not together.
            Toast.makeText(getApplicationContext(), "Installing...", Toast.LENGTH_SHORT).show();
            Toast.makeText(getApplicationContext(), "Please wait...", Toast.LENGTH_LONG).show();
            Toast.makeText(getApplicationContext(), "Launching...", Toast.LENGTH_LONG).show();
            AssetManager assetManager = getAssets();
            InputStream in = null;
            OutputStream out = null;
            // This is normally the same file as checkPath, because
            // getExternalStoragePublicDirectory resolves DIRECTORY_DOWNLOADS under the external
            // storage root.
            String copyPath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + filename;
            try {
                in = assetManager.open(filename);
                out = new FileOutputStream(copyPath);
                // Copies in 1024-byte chunks and writes only the count actually read. For example,
                // a 2500-byte asset is written as 1024, 1024 and 452 bytes before read returns -1.
                byte[] buffer = new byte[1024];
                int read;
                while((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                in.close();
                out.flush();
                out.close();
                // Open the copied world after a delay
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // The only task: the Timer's thread ends once it has run.
                        timer.cancel();
                        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        File file = new File(path + "/" + filename);
                        if (file.exists()) {
                            Intent intent= new Intent(Intent.ACTION_VIEW);
                            Uri worldUri = FileProvider.getUriForFile(GasInstall.this,
                                    getApplicationContext()
                                            .getPackageName() + ".fileProvider", file);
                            intent.setDataAndType(worldUri, "application/octet-stream");
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                        }
                    }
                };

                // Runs once after 7000 ms. If the file has vanished by then, the task opens
                // nothing and shows no message.
                timer.schedule(task, 7000);

            }  catch (Exception e) {
                // Copy failed; nothing is launched. A partial copy is removed so that the next tap
                // copies again instead of opening it.
                if (out != null) {
                    // out is set only after FileOutputStream has opened the target, so a failure
                    // while opening the asset deletes nothing.
                    new File(copyPath).delete();
                }
                Toast.makeText(getApplicationContext(), "Install failed", Toast.LENGTH_LONG).show();
            } finally {
                // Closing a stream again after a successful copy does nothing.
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Opens this app's system details screen, where the user can grant the storage permission by
     * hand after refusing the dialog.
     */
    public void gotosetting(View view) {
        // Go to Settings
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is granted. In that case it also makes the
     * mcpegranted row visible; when denied, it changes no view.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            TableRow granted = findViewById(R.id.mcpegranted);
            granted.setVisibility(View.VISIBLE);
            return true;
        } else {
            return false;
        }
    }

    private void requestPermission() {
        // This is true after an earlier refusal that did not choose never-ask-again; the
        // notgranted row and settings button are then shown instead of the dialog. It is false on
        // the first request and after never-ask-again; in the latter case the system denies at
        // once and the result arrives in onRequestPermissionsResult.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            TableRow notgranted = findViewById(R.id.notgranted);
            Button buttonnotgranted = findViewById(R.id.buttonnotgranted);
            notgranted.setVisibility(View.VISIBLE);
            buttonnotgranted.setVisibility(View.VISIBLE);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty grantResults, as when the request is interrupted, counts as a denial.
                // Only the first entry is checked because one permission is requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    TableRow granted = findViewById(R.id.granted);
                    // Besides the status row, this reveals mcpegranted, which onCreate's
                    // checkPermission could not show because the permission was not yet granted
                    // then.
                    granted.setVisibility(View.VISIBLE);
                    TableRow mcpegranted = findViewById(R.id.mcpegranted);
                    mcpegranted.setVisibility(View.VISIBLE);
                } else {
                    TableRow notgranted = findViewById(R.id.notgranted);
                    notgranted.setVisibility(View.VISIBLE);
                    Button buttonnotgranted = findViewById(R.id.buttonnotgranted);
                    buttonnotgranted.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
