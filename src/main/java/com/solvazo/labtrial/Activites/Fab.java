package com.solvazo.labtrial.Activites;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.clans.fab.FloatingActionButton;

public class Fab extends FloatingActionButton {

    public boolean shown=false;

    /**
     * Class constructor taking only a context. Use this constructor to create
     * {@link FloatingActionButton} objects from your own code.
     *
     * @param context
     */
    public Fab(Context context) {
        super(context);
    }

    /**
     * Class constructor taking a context and an attribute set. This constructor
     * is used by the layout engine to construct a {@link FloatingActionButton} from a
     * set of XML attributes.
     *
     * @param context
     * @param attrs   An attribute set which can contain attributes from
     *                {@link FloatingActionButton}.
     */
    public Fab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Class constructor taking a context, attribute set, and a default style
     * attribute. This constructor is used by the layout engine to construct a
     * {@link FloatingActionButton} from a set of XML attributes.
     *
     * @param context
     * @param attrs      An attribute set which can contain attributes from
     *                   {@link FloatingActionButton}.
     * @param defStyleAttr An attribute in the current theme that contains a reference to a
     *                   style resource that supplies default values for the view.
     */
    public Fab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    public void setDelay(int delay) {
        // Enables the button, then plays a shake that runs for delay milliseconds.
        setEnabled(true);
        YoYo.with(Techniques.Shake).duration(delay).playOn(this);
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }


    public void show() {
        // Only animates when the button is not already visible, so repeated calls do not restart
        // the scale-in.
        if (getVisibility() != View.VISIBLE) {
            // Scales from 0 to 1 around the view's centre (0.5 of its own width and height).
            ScaleAnimation anim = new ScaleAnimation(0, 1, 0, 1,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(200);

            startAnimation(anim);
        }
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (getVisibility() == View.VISIBLE) {
            // The pivot here is absolute, so the translation is added to keep the shrink centred
            // where the button is drawn.
            float pivotX = getPivotX() + getTranslationX();
            float pivotY = getPivotY() + getTranslationY();

            ScaleAnimation anim = new ScaleAnimation(1, 0, 1, 0, pivotX, pivotY);

            anim.setDuration(200);

            startAnimation(anim);
        }
        // INVISIBLE keeps the button's layout space, unlike GONE.
        setVisibility(View.INVISIBLE);
    }



}
