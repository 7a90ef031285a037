// Stand-in for AndroidX AppCompat's AppCompatActivity (not served here): an android.app.Activity
// with the delegate's night mode, the back-press dispatcher and activity-result launchers.
package appcompat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.activity.G_2;

import java.util.ArrayList;
import java.util.List;

public class AppCompatActivity extends Activity {
    private AppCompatDelegateImpl delegate;
    private final G_2 dispatcher = new G_2();
    private final List<d.g_2> launchers = new ArrayList<>();

    public AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = new AppCompatDelegateImpl(this);
        }
        return delegate;
    }

    public final G_2 getOnBackPressedDispatcher() {
        return dispatcher;
    }

    /** Registers for an activity result: the launcher's request code is its place in the list. */
    public final d.g_2 q(androidx.fragment.app.y_2 contract, d.b_2 callback) {
        // Registers at any time; AndroidX throws once the activity is started.
        d.g_2 launcher = new d.g_2(this, contract, callback, launchers.size() + 1);
        launchers.add(launcher);
        return launcher;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // The delegate's night mode (1 day, 2 night) overrides the system's for this activity.
        int mode = ((AppCompatDelegateImpl) getDelegate()).S;
        if (mode == 1 || mode == 2) {
            Configuration config = new Configuration(newBase.getResources().getConfiguration());
            config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
                    | (mode == 2 ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);
            applyOverrideConfiguration(config);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = (AppCompatDelegateImpl) getDelegate();
        delegate.O = true;
    }

    @Override
    public void onBackPressed() {
        if (!dispatcher.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        dispatcher.removeOwner(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode >= 1 && requestCode <= launchers.size()) {
            launchers.get(requestCode - 1).callback.b(new d.a_2(resultCode, data));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode >= 1 && requestCode <= launchers.size()) {
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            launchers.get(requestCode - 1).callback.b(granted);
        }
    }
}
