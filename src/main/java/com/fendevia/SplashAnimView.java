/*
 * Builds a full-size splash layer in code: four coloured bubble images that slide upward, a bottom
 * logo, a large image that turns half a circle, and an icon laid over its centre. Every size and
 * position is a fraction of the screen width or height, read once through PixelUtil in initView,
 * so the layout scales with the device. addBubbleView both places a bubble and starts its
 * animation, and all animations start as soon as the constructor runs, before the view is attached
 * anywhere.
 */
package com.fendevia;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fendevia.utils.PixelUtil;

public class SplashAnimView extends FrameLayout {

    public SplashAnimView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        int screenWidth = PixelUtil.getScreenWidth(context);
        int screenHeight = PixelUtil.getScreenHeight(context);
        // Bubble sizes follow screen width: on a 1080-pixel-wide screen they come to 180 and 270,
        // and the fourth bubble below gets (int)(1080 / 3.2) = 337. Bubbles are added first, so
        // every later child is drawn over them.
        int bubble1Size = screenWidth / 6;
        int bubble2Size = screenWidth / 4;
        // Each bubble moves up further than its own top margin, so all four end above the top
        // edge; the first starts at 0.77 of the height and travels 1.2 heights, ending at -0.43 of
        // the height.
        addBubbleView(context, bubble1Size, (int) (screenHeight * 0.77f), (int) (screenWidth * 0.66f), R.drawable.bubble_blue, -(int) (screenHeight * 1.2f), 4000);
        addBubbleView(context, bubble2Size, (int) (screenHeight * 0.6f), (int) (screenWidth * 0.68f), R.drawable.bubble_yellow, -(int) (screenHeight * 1.3f), 4000);
        addBubbleView(context, bubble2Size, (int) (screenHeight * 0.7f), (int) (screenWidth * 0.05f), R.drawable.bubble_grape, -(int) (screenHeight * 1.18f), 4000);
        addBubbleView(context, (int) (screenWidth / 3.2f), (int) (screenHeight * 0.58f), (int) (screenWidth * 0.28f), R.drawable.bubble_pink, -(int) (screenHeight * 0.85f), 4000);
        //底部logo
        ImageView logoIv = new ImageView(context);
        logoIv.setImageResource(R.drawable.launch_bottom_icon);
        int logoIvSize = (int) (screenWidth / 3.5f);
        // Height keeps a 162:59 width-to-height ratio; with a 308-pixel width the integer math
        // gives 308 * 59 / 162 = 112.
        FrameLayout.LayoutParams logoIvParams = new FrameLayout.LayoutParams(logoIvSize, logoIvSize * 59 / 162);
        logoIvParams.bottomMargin = PixelUtil.dp2px(context, 40f);
        logoIvParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        addView(logoIv, logoIvParams);

        //蓝色背景
        ImageView rotateIv = new ImageView(context);
        rotateIv.setImageResource(R.drawable.launch_rotate);
        int rotateIvSize = (int) (screenWidth * 0.6764445f);
        FrameLayout.LayoutParams rotateIvParams = new FrameLayout.LayoutParams(rotateIvSize, rotateIvSize);
        rotateIvParams.topMargin = (int) (screenHeight * 0.24);
        rotateIvParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(rotateIv, rotateIvParams);
        // Given one value, the animator starts from the current rotation, 0, and turns the image
        // to 180 degrees once over ten seconds, with no repeat.
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(rotateIv, "rotation", 180);
        rotateAnim.setDuration(10000);
        rotateAnim.start();

        //中间icon
        ImageView iconIv = new ImageView(context);
        iconIv.setImageResource(R.drawable.launch_icon);
        // Centres the icon inside the rotating image by adding half the leftover height to that
        // image's top margin. For a 730-pixel image the icon is (int)(730 * 0.45729303) = 333, and
        // the offset is (int)(396.18) / 2 = 198, since the cast applies before the halving.
        int iconIvTopMargin = rotateIvParams.topMargin + (int) (rotateIvSize - 0.45729303f * rotateIvSize) / 2;
        int iconIvSize = (int) (rotateIvSize * 0.45729303f);
        FrameLayout.LayoutParams iconIvParams = new FrameLayout.LayoutParams(iconIvSize, iconIvSize);
        iconIvParams.topMargin = iconIvTopMargin;
        iconIvParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Added after the rotating image so it is drawn on top of it; horizontal centring comes
        // from gravity, as it does for that image.
        addView(iconIv, iconIvParams);
    }

    /**
     * transY is an absolute translationY target, so the animation runs from 0 to transY; duration
     * is in milliseconds.
     */
    private void addBubbleView(Context context, int bubbleSize, int topMargin, int leftMargin, int imgId,
            int transY, int duration) {
        ImageView bubbleIv = new ImageView(context);
        bubbleIv.setImageResource(imgId);
        FrameLayout.LayoutParams bubbleIvParams = new FrameLayout.LayoutParams(bubbleSize, bubbleSize);
        bubbleIvParams.topMargin = topMargin;
        bubbleIvParams.leftMargin = leftMargin;
        this.addView(bubbleIv, bubbleIvParams);

        ObjectAnimator bubbleIvAnim = ObjectAnimator.ofFloat(bubbleIv, "translationY", transY);
        bubbleIvAnim.setDuration(duration);
        bubbleIvAnim.start();
    }
}
