package step.forward.volumebooster.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

/** Plays an animation resource on one view of the volume screen. */
public class ViewAnimator {
	public enum ViewType {
		IMAGEVIEW, RELATIVELAYOUT
	}

	private final View view;
	private final Context context;

	/** With startNow, animRes starts on the view at once. */
	public ViewAnimator(View view, Context context, ViewType viewType, int viewId, int animRes,
			boolean startNow) {
		this.view = view;
		this.context = context;
		if (startNow) {
			startAnimation(animRes);
		}
	}

	public void startAnimation(int animRes) {
		view.startAnimation(AnimationUtils.loadAnimation(context, animRes));
	}

	public void stopAnimation() {
		view.clearAnimation();
	}
}
