/*
 * Plays the fallback splash animation. The icon's resource animation runs first, and its end
 * starts a 1.5 s decelerating fade-in of the saying. When the fade ends, it calls onSplashEnd on
 * the host activity if the host implements SplashFinishListener.
 */
package com.prilenor.tv.module.splash;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import com.talrizo.core.app.ModelNotifier;
import com.prilenor.tv.R;
import com.prilenor.tv.app.BaseFragmentTV;

public class SplashFragment extends BaseFragmentTV {

    @Override
    protected void onPreCreate() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.splash, container, false);
    }

    private void startAnimations(View mainView) {
        animateIcon(mainView);
    }

    private void animateIcon(final View mainView) {
        final View icon = mainView.findViewById(R.id.icon);
        icon.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.splash_icon);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Chaining on the end callback keeps the saying hidden until the icon animation is
                // done.
                animateSaying(mainView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        icon.startAnimation(anim);
    }

    private void animateSaying(View mainView) {
        final View saying = mainView.findViewById(R.id.saying);
        AlphaAnimation anim = new AlphaAnimation(0, 1);
        anim.setDuration(1500);
        anim.setInterpolator(new DecelerateInterpolator());

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The saying becomes visible only when its fade begins, so it never flashes at
                // full opacity before the animation.
                saying.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FragmentActivity activity = getActivity();
                // There is no callback when the fragment is detached or the host does not
                // implement the listener, and then this fragment never ends the splash itself.
                if (activity instanceof SplashFinishListener) {
                    ((SplashFinishListener) activity).onSplashEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        saying.startAnimation(anim);
    }

    @Override
    protected void onInitData(Bundle savedInstanceState) {
        // Starts the chain with the fragment's inflated view, which holds both the icon and the
        // saying.
        startAnimations(getView());
    }

    @Override
    protected void onBindModel(ModelNotifier notifier) {

    }

    public interface SplashFinishListener {
        void onSplashEnd();
    }

}
