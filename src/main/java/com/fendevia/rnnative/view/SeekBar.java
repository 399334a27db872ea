package com.fendevia.rnnative.view;
import android.content.Context;
public class SeekBar extends android.widget.SeekBar { public SeekBar(Context c){super(c);}
 public void setProgressDrawable(int a,int b,int c,int d){} public void setMinimumTrackTintColor(int a){} public void setMaximumTrackTintColor(int a){} public void setSecondTrackTintColor(int a){} public void setThumbTintColor(int a){} public void setTrackHeight(int a){} public void setThumbHeight(int a){} }
