/*
 * Builds bitmap drawables that put a badge in the top-right corner of an icon. addNumberBadge
 * builds a numeric badge and passes it to updateBadge. updateBadge decodes the icon resource and
 * stacks it with the badge, after getDrawable has placed the badge on a transparent canvas the
 * icon's size. Each step draws its layers into a new ARGB_8888 bitmap.
 */
package fr.torrolix.grandlac.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import cn.nekocode.badge.BadgeDrawable;

public class BadgeHelper {
    /** Ajoute un badge sur une icône **/
    public static BitmapDrawable getDrawable(Context context, int w, int h, Drawable background) {
        Drawable[] drawables = new Drawable[]{background};
        LayerDrawable d = new LayerDrawable(drawables);
        // Insets are the gap between the target size and the badge's intrinsic size. When the
        // badge is larger, the inset is 0 and the badge is stretched to the whole bitmap.
        int top = h > background.getIntrinsicHeight() ? h - background.getIntrinsicHeight() : 0;
        int right = w > background.getIntrinsicWidth() ? w - background.getIntrinsicWidth() : 0;

        // A left inset and a bottom inset pin the badge to the top-right. With w = h = 96 and a
        // 32×32 badge, the insets are 64 left and 64 bottom, so the badge fills (64,0)-(96,32).
        d.setLayerInset(0, right, 0, 0, top);

        Bitmap b = Bitmap.createBitmap(w , h, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, w, h);
        d.draw(new Canvas(b));

        return new BitmapDrawable(context.getResources(), b);
    }

    /** Retourne le drawable pour les notifications de panier **/
    public static BitmapDrawable updateBadge(Context context, int ressourceID, Drawable background) {
        BitmapDrawable bicon = new BitmapDrawable(context.getResources(),BitmapFactory.decodeResource(context.getResources(), ressourceID));
        // The second layer is the badge already rendered at the icon's own size, so both layers
        // share one coordinate space.
        Drawable[] drawables = new Drawable[]{bicon, getDrawable(context, bicon.getIntrinsicWidth(), bicon.getIntrinsicHeight(), background)};

        LayerDrawable d = new LayerDrawable(drawables);
        d.setBounds(0, 0, bicon.getIntrinsicWidth(), bicon.getIntrinsicHeight());
        d.setLayerInset(0, 0, 0, bicon.getIntrinsicWidth(), bicon.getIntrinsicHeight());

        int left = bicon.getIntrinsicWidth() - background.getIntrinsicWidth();
        int top  = bicon.getIntrinsicHeight() - background.getIntrinsicHeight();

        // Same top-right anchoring as getDrawable, measured against the icon's intrinsic size.
        d.setLayerInset(1, left, 0, 0, top);
        Bitmap b = Bitmap.createBitmap(bicon.getIntrinsicWidth(), bicon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(b));

        return new BitmapDrawable(context.getResources(), b);
    }

    public static BitmapDrawable addNumberBadge (Context mContext, int ressourceID, int numberCount) {
        BadgeDrawable.Builder badgeDrawerBuilder = new BadgeDrawable.Builder()
                .type(1)
                .number(numberCount);
        // The built badge is handed to updateBadge, which composes it onto the icon resource.
        Drawable badge = badgeDrawerBuilder.build();

        return updateBadge(mContext, ressourceID, badge);
    }
}
