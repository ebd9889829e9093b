package com.priviren.xcloud.app.animator;

import android.widget.ImageView;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 动画工具
 */
public class AnimationUtils {

	/**
	 * Fades the view in from transparent to opaque over duration ms.
	 */
	public static ObjectAnimator alphaAnimation(ImageView view, long duration) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
		animator.setDuration(duration);
		return animator;
	}
}
