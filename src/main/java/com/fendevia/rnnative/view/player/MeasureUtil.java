package com.fendevia.rnnative.view.player;
public class MeasureUtil { public static class Size { public int width, height; } public static Size measure(int m,int a,int b,int c,int d){ Size s=new Size(); s.width=a; s.height=b; return s;} }
