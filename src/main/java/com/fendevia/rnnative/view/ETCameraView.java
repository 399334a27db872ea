package com.fendevia.rnnative.view;
import android.content.Context; import android.view.View;
public class ETCameraView extends View { public ETCameraView(Context c){super(c);} public void takePicture(){} public void openFlashlight(){} public void closeFlashlight(){} }
