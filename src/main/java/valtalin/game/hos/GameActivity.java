/*
 * Forwards every lifecycle step and activity result to the static AndroidSDKManager, and
 * permission answers to PermissionManager, which then runs or drops the action that asked for
 * them.
 */
package valtalin.game.hos;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The game's activity. Unity's player activity is not rebuilt here: this one only hands each
 * lifecycle step to AndroidSDKManager, and Unity draws the game.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so the activity is fully created before the SDK is handed it.
        super.onCreate(savedInstanceState);
        AndroidSDKManager.onGameActivityCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AndroidSDKManager.onGameActivityStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AndroidSDKManager.onGameActivityStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AndroidSDKManager.onGameActivityPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidSDKManager.onGameActivityResume();
    }

    @Override
    protected void onDestroy() {
        // The SDK hears onDestroy before super runs, while the activity is still intact.
        AndroidSDKManager.onGameActivityDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AndroidSDKManager.onGameActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The SDK is told before super.onBackPressed, whose default behavior finishes the
        // activity.
        AndroidSDKManager.onGameActivityBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AndroidSDKManager.onGameActivityConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forward a pending permission request would neither run its action nor show
        // its denial message.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
