/*
 * Builds the app's drawables: the single logo resource, and a rounded white background outlined in
 * the centre's primary colour. The background needs AppSession.init to have loaded the centre
 * first.
 */
package core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.res.ResourcesCompat;

import com.psapp_wellsportclub.R;

public class DrawableUtils {
    /** The app ships one logo, whatever the index. */
    public static Drawable getLogo(int index, Resources resources, Context context) {
        return ResourcesCompat.getDrawable(resources, R.drawable.logo, context.getTheme());
    }

    /** A white panel framed in the centre's primary colour, with corners of the given radius in dp. */
    public static Drawable createBackground(int radius, Resources resources, Context context) {
        // dp are multiplied by the screen density. At density 2.0, a radius of 8 gives a 16 px
        // corner and the stroke is round(2 × 2.0) = 4 px.
        float density = resources.getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(radius * density);
        background.setStroke(Math.round(2 * density), AppSession.center.getPrimaryColor());
        return background;
    }
}
