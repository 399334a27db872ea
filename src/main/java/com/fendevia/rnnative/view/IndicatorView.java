package com.fendevia.rnnative.view;
import android.content.Context; import android.view.View;
public class IndicatorView extends View { public IndicatorView(Context c){super(c);} public void setColor(Integer c){} public void setSize(int s){} }
