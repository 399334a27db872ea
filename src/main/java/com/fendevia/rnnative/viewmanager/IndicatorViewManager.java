/*
 * Registers IndicatorView with React Native under the name IndicatorView and passes its color and
 * size props straight to the view.
 */
package com.fendevia.rnnative.viewmanager;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.fendevia.rnnative.view.IndicatorView;

public class IndicatorViewManager extends SimpleViewManager<IndicatorView> {


    @Override
    protected IndicatorView createViewInstance(ThemedReactContext reactContext) {
        IndicatorView crosshairView = new IndicatorView(reactContext);
        return crosshairView;
    }


    /**
     * customType Color makes React Native convert JavaScript color values into an ARGB Integer
     * before this setter runs.
     */
    @ReactProp(customType = "Color", name = "color")
    public void setColor(IndicatorView indicatorView, Integer color) {
        indicatorView.setColor(color);
    }

    @ReactProp(name = "size")
    public void setSize(IndicatorView indicatorView, int size) {
        indicatorView.setSize(size);
    }


    @Override
    public String getName() {
        return "IndicatorView";
    }


}
