// Stand-in for React Native's ReactActivity: resumes the ReactInstanceManager with itself as the current activity.
package com.facebook.react;

import android.app.Activity;

public class ReactActivity extends Activity {
    @Override protected void onResume() {
        super.onResume();
        ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager().onHostResume(this);
    }
}
