/*
 * Hosts BLEScanFragment in the sliding-up activity's main container, using main_layout as the
 * layout. Devices flagged by the smallRes resource are locked to portrait, and the Home button
 * triggers the base back handling.
 */
package eu.soltara.mediacast;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import eu.soltara.mediacast.fragment.ble.BLEScanFragment;
import eu.soltara.musicmind.R;

public class BleScanActivity extends SlidingUpActivity {

    private final String TAG = getClass().getSimpleName();

    @Override
    protected void initContentView(FragmentTransaction ft, Bundle savedInstanceState) {
        super.initContentView(ft, savedInstanceState);

        final boolean isSmallRes = getResources().getBoolean(R.bool.smallRes);

        if (isSmallRes) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Fragment fragment = BLEScanFragment.getInstance();
        // The fragment is added without a tag, so it cannot be found later by tag.
        ft.replace(MAIN_FRAGMENT_ID, fragment);
    }

    @Override
    protected int getMainLayout() {
        return R.layout.main_layout;
    }

    @Override
    protected void initVariablesFromInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Goes to the base onBackPressed directly, and the item is then still passed to
            // super.onOptionsItemSelected.
            super.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
