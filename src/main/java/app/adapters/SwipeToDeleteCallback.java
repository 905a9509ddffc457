/*
 * Base ItemTouchHelper callback for left-swipe deletion. Rows tagged with IdCardAdapter2's header
 * or footer tag cannot move; every other row can only be swiped left. While a row slides,
 * onChildDraw paints a red background over the uncovered strip and a trash icon near the row's
 * right edge, centred vertically. Subclasses supply onSwiped, which ItemTouchHelper calls when a
 * swipe completes.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;
import com.recode.woodruff.R;

public abstract class SwipeToDeleteCallback extends ItemTouchHelper.Callback {
	Context context;
	private ColorDrawable background;
	private int backgroundColor;
	private Paint clearPaint;
	private Drawable icon;
	private int iconWidth;
	private int iconHeight;

	protected SwipeToDeleteCallback(Context context) {
		super();
		this.context = context;
		// The background drawable, clear paint and icon are created once here and reused on every
		// draw; the icon's intrinsic size is cached for the bounds maths.
		background = new ColorDrawable();
		backgroundColor = Color.parseColor("#b80f0a");
		clearPaint = new Paint();
		// CLEAR mode makes drawn pixels transparent, erasing whatever was painted in that
		// rectangle.
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		icon = ContextCompat.getDrawable(this.context, R.drawable.ic_trash_white);
		iconWidth = icon.getIntrinsicWidth();
		iconHeight = icon.getIntrinsicHeight();
	}

	private void drawClearRect(Canvas c, Float left, Float top, Float right, Float bottom) {
		c.drawRect(left, top, right, bottom, clearPaint);
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		// Item tags must be null or Strings, since the tag is cast before the comparison; a
		// matching header or footer returns 0, disabling drag and swipe.
		if (viewHolder.itemView.getTag() != null && (((String) viewHolder.itemView.getTag()).equalsIgnoreCase(IdCardAdapter2.headerTag) || ((String) viewHolder.itemView.getTag()).equalsIgnoreCase(IdCardAdapter2.footerTag))) {
			return 0;
		} else {
			// No drag directions, and swipe in the LEFT direction only.
			return ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.LEFT);
		}
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
		return false; // We don't support swipe-and-move.
	}

	@Override
	public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
		// The row must travel 70% of its width before ItemTouchHelper counts it as swiped.
		return 0.7f;
	}
	
	@Override
	public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
		// The superclass call moves the item view by dX; the custom drawing then fills the area
		// left behind.
		super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
		View itemView = viewHolder.itemView;
		int itemHeight = itemView.getHeight();
		// A swipe counts as cancelled when the offset is back to zero and the user is no longer
		// touching; in that case the strip is cleared instead of painted.
		boolean isCanceled = dX == 0f && !isCurrentlyActive;
		if (isCanceled) {
			// Clear the swiped area
			drawClearRect(c, itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
			super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
			return;
		}

		// Draw the red delete background
		background.setColor(backgroundColor);
		// dX is negative for a left swipe, so right + dX marks the strip's left edge: right 1080
		// with dX -300 paints 780 to 1080.
		background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
		background.draw(c);

		// Compute the Top of the icon
		int iconTop = itemView.getTop() + (itemHeight - iconHeight) / 2;
		// Margin that centres the icon vertically and insets it from the right edge
		int iconMargin = (itemHeight - iconHeight) / 2;
		// The icon is inset from the right edge by the same margin that centres it: height 200 and
		// icon 48x48 give margin 76, so with right 1080 it spans 956 to 1004.
		int iconLeft = itemView.getRight() - iconMargin - iconWidth;
		int iconRight = itemView.getRight() - iconMargin;
		int iconBottom = iconTop + iconHeight;

		icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
		icon.draw(c);

		super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
	}
}
