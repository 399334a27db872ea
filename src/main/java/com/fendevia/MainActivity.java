/*
 * Hosts the React Native UI and keeps the shared ActivityStack in step with its lifecycle. It adds
 * itself in onCreate and removes itself in onDestroy.
 */
package com.fendevia;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.fendevia.utils.ActivityStack;

public class MainActivity extends ReactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        // 启动动画，3秒后移除
        SplashScreenUtils.show(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().finishActivity(this);
    }
}
