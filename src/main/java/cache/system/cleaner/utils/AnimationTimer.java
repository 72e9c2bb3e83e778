/*
 * Plays a frame animation on an ImageView by swapping in drawables named by a prefix plus a frame
 * index every 15 ms, for up to ten seconds. The timer and frame counter are static, so only one
 * animation runs at a time across the app and a new start replaces the old one.
 */
package cache.system.cleaner.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.ImageView;

public class AnimationTimer {

    private static int currentFrame;
    private static CountDownTimer countDownTimer;
    
    public static void startAnimation(Context context, final ImageView imageView, final String nameIcon, final int countFrame){
        currentFrame = 0;
        // A running animation is stopped before the new one starts
        destroy();
        countDownTimer = new CountDownTimer(10000, 15) {
            @Override
            public void onTick(long l) {
                int id = context.getResources().getIdentifier(nameIcon + currentFrame, "drawable", context.getPackageName());
                if(context.getResources() != null){
                    imageView.setImageDrawable(context.getResources()
                            .getDrawable(id));
                }
                // Wraps the index: with countFrame 3 the frames go 0, 1, 2, 0. countFrame must be
                // above zero.
                currentFrame = (currentFrame + 1) % countFrame;
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    public static void destroy(){
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
