/*
 * Exposes a native wheel picker to React Native: createViewInstance builds a WheelView with fixed
 * styling, the ReactProp setters map JS props onto it, and setData fills it with strings and
 * routes selections back to JS. The event emitter is fetched on the first data prop and shared by
 * every view of this manager.
 */
package com.fendevia.rnnative.viewmanager;

import android.graphics.Color;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.fendevia.rnnative.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public class WheelViewManager extends SimpleViewManager<WheelView> {
    private static final String EMIT_SCROLLER_SELECT = "onScrollerSelect";
    private static final String EVENT_TYPE = "eventType";

    /**
     * Null until the first setData call; listeners installed later read it when an item is
     * selected.
     */
    private RCTEventEmitter mEventEmitter;

    @Override
    protected WheelView createViewInstance(ThemedReactContext reactContext) {
        WheelView view = new WheelView(reactContext);
        view.setTextSize(18, true);
        view.setVisibleItems(7);
        view.setCurvedRefractRatio(1f);
        view.setCurvedArcDirectionFactor(1f);
        view.setCurved(true);
        view.setShowDivider(true);
        view.setDividerColor(Color.parseColor("#e7e7e7"));
        view.setDividerHeight(1, true);
        view.setDividerType(1);
        view.setLineSpacing(16, true);
        view.setCyclic(false);
        view.setSelectedRectColor(Color.parseColor("#666666"));
        // Same gray that setNormalColor falls back to when the prop is null.
        view.setNormalItemTextColor(Color.parseColor("#afafaf"));
        return view;
    }

    @ReactProp(name = "selectedFont")
    public void setSelectedFont(WheelView view, int size) {
        view.setTextSize(size);
    }

    @ReactProp(name = "normalColor")
    public void setNormalColor(WheelView view, String color) {
        // A null prop restores the default gray; Color.parseColor throws IllegalArgumentException
        // on a string it cannot parse.
        view.setNormalItemTextColor(Color.parseColor(color == null ? "#afafaf" : color));
    }

    @ReactProp(name = "selectedColor")
    public void setSelectedColor(WheelView view, String color) {
        view.setSelectedItemTextColor(color == null ? Color.BLACK : Color.parseColor(color));
    }

    @ReactProp(name = "showCount")
    public void setShowCount(WheelView view, int count) {
    }

    @ReactProp(name = "loop")
    public void setLoop(WheelView view, boolean loop) {
        view.setCyclic(loop);
    }

    @ReactProp(name = "data")
    public void setData(final WheelView view, ReadableArray data) {
        // Fetched before the empty-data check, so the emitter is cached even when the first array
        // is empty.
        if (mEventEmitter == null) {
            mEventEmitter = ((ThemedReactContext) view.getContext())
                    .getJSModule(RCTEventEmitter.class);
        }
        // A null or empty array leaves the current items and listener untouched.
        if (data == null || data.size() <= 0)
            return;
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < data.size(); i++) {
            list.add(data.getString(i));
        }
        view.setData(list);
        // Each non-empty data update installs a new listener in place of the old one.
        view.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelView picker, Object data, int position) {
                WritableMap map = Arguments.createMap();
                map.putString(EVENT_TYPE, EMIT_SCROLLER_SELECT);
                map.putInt("index", position);
                map.putString("value", data.toString());
                // For example, selecting the third item "B" sends {eventType: "onScrollerSelect",
                // index: 2, value: "B"} as a topChange event addressed to this view's id.
                mEventEmitter.receiveEvent(picker.getId(), "topChange", map);
            }
        });
    }

    @ReactProp(name = "index")
    public void setIndex(WheelView view, int index) {
        view.setSelectedItemPosition(index);
    }

    @Override
    public String getName() {
        // React Native looks up this native component under this name.
        return "WheelView";
    }
}
