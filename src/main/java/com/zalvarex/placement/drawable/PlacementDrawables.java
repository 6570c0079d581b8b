/*
 * Builds a background drawable for a placement from its ad type number. Types map to colour
 * resources through one switch. Most types give a solid ColorDrawable. Type 4 gives a
 * left-to-right gradient whose end colour comes from the type number stored in the ValueHolder
 * singleton, passed through the same mapping. createDrawable is the public entry, and the rest are
 * private static helpers that run in a chain: drawable, then colour, then resource id.
 */
package com.zalvarex.placement.drawable;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.zalvarex.placement.R;
import com.zalvarex.placement.model.StandardAdPlacement;
import com.zalvarex.ads.mopub.ValueHolder;

public class PlacementDrawables {

    public static Drawable createDrawable(Resources res, StandardAdPlacement placement) {
        // Only the placement's ad type affects the result; priority, weight and key play no part.
        return drawableForType(res, placement.getAdType());
    }

    private static Drawable drawableForType(Resources res, int type) {
        Drawable drawable;
        // type 4 is drawn as a gradient towards the color of the stored type
        if (type == 4) {
            // The stored value is treated as a type number, so if ValueHolder holds 7 the gradient
            // runs from gav_color_9 (type 4) to gav_color_7. A stored value with no case of its
            // own, such as 6, ends on gav_color_0.
            int endColor = colorForType(res, ValueHolder.getInstance().getValue());
            drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{colorForType(res, 4), endColor});
        } else {
            int color = colorForType(res, type);
            // Every type other than 4, including unknown ones, takes this solid-colour path.
            drawable = new ColorDrawable(color);
        }
        return drawable;
    }

    private static int colorForType(Resources res, int type) {
        // The resource id always comes from the switch below, which has a default, so every int
        // type resolves to some colour.
        return res.getColor(colorResId(type));
    }

    /**
     * The resource numbers do not follow the type numbers (type 2 gives gav_color_4, type 3 gives
     * gav_color_2), so changing a colour means finding its case and not its suffix.
     */
    private static int colorResId(int type) {
        int colorRes;
        switch (type) {
            case 1:
                colorRes = R.color.gav_color_1;
                break;

            case 2:
                colorRes = R.color.gav_color_4;
                break;

            case 3:
                colorRes = R.color.gav_color_2;
                break;

            case 4:
                colorRes = R.color.gav_color_9;
                break;

            case 5:
                colorRes = R.color.gav_color_3;
                break;

            case 7:
                colorRes = R.color.gav_color_7;
                break;

            case 8:
                colorRes = R.color.gav_color_6;
                break;

            case 9:
                colorRes = R.color.gav_color_5;
                break;

            case 10:
                colorRes = R.color.gav_color_8;
                break;

            case 12:
                colorRes = R.color.gav_color_10;
                break;

            case 13:
                colorRes = R.color.gav_color_11;
                break;

            case 14:
                colorRes = R.color.gav_color_12;
                break;

            case 15:
                colorRes = R.color.gav_color_13;
                break;

            case 16:
                colorRes = R.color.gav_color_14;
                break;

            case 17:
                colorRes = R.color.gav_color_15;
                break;

            case 18:
                colorRes = R.color.gav_color_16;
                break;

            // Types 6 and 11, 0, negatives and anything above 18 fall here and all share
            // gav_color_0.
            default:
                colorRes = R.color.gav_color_0;
                break;

        }
        return colorRes;
    }
}
