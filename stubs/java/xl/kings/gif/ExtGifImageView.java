package xl.kings.gif;

import android.content.Context;
import android.util.AttributeSet;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Stand-in for the maker's ExtGifImageView: a GifImageView that plays one gif once and then keeps
 * playing a second one (setGifs). Where android-gif-drawable's native decoder cannot load (a host
 * without its library, such as Robolectric), the gif shows as a still picture.
 */
public class ExtGifImageView extends GifImageView {

    public ExtGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifs(int firstResId, final int thenResId) {
        try {
            setImageResource(firstResId);
        } catch (RuntimeException | LinkageError noNativeDecoder) {
            setImageDrawable(getResources().getDrawable(thenResId));
            return;
        }
        if (firstResId != thenResId && getDrawable() instanceof GifDrawable) {
            ((GifDrawable) getDrawable()).addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted(int loopNumber) {
                    setImageResource(thenResId);
                }
            });
        }
    }
}
