package com.priviren.xcloud.app.animator;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 视图沿圆周移动的动画: one turn per duration on a circle of the given radius (px) that passes
 * through the view's own position, so the animation starts and ends without a jump.
 */
public class CircleAnimation extends Animation {

	private int radius;

	public CircleAnimation(int radius) {
		this.radius = radius;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation) {
		double angle = 2 * Math.PI * interpolatedTime;
		transformation.getMatrix().setTranslate((float) (radius * Math.sin(angle)),
				(float) (radius * (1 - Math.cos(angle))));
	}
}
