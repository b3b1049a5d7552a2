/*
 * Holds the position, size, color, visibility and enabled state shared by the text-cell UI
 * components. It also gives default drawing and touch handling that subclasses override. Clicks
 * answer with a tag string, or null when the click is not handled.
 */
package org.talbevan.android.sidamp.ui.components;

import android.view.MotionEvent;

import org.talbevan.android.petsciiview.PETSCIIView;
import org.talbevan.android.sidamp.ui.components.model.Gravity;

public class BaseComponent {

	/**
	 * Taken from the runtime class, so each subclass prefixes its click results with its own
	 * simple name.
	 */
	public String tag = this.getClass().getSimpleName();

	public int x;
	public int y;
	public int color;

	public int width;
	public int height;

	public boolean visible = true;
	public boolean enabled = true;

	public Gravity gravity = Gravity.LEFT;

	//=========================================================================================
	// INITIALIZATION
	//=========================================================================================

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setDimensions(int w, int h) {
		this.width = w;
		this.height = h;
	}

	//=========================================================================================
	// METHODS
	//=========================================================================================

	public void onDraw(PETSCIIView petsciiView) {
		if (visible) {
			petsciiView.printText((tag + ":onDraw"), x, y, color);
		}
	}

	public String onClick(int action, int clickX, int clickY) {
		if (action == MotionEvent.ACTION_UP && isClickable() && isInViewBounds(clickX, clickY)) {
			return (tag + ":onClick");
		}
		return null;
	}

	protected boolean isClickable() {
		return (visible && enabled);
	}

	/**
	 * Bounds are half-open: x 5 with width 3 covers columns 5, 6 and 7, but not 8.
	 */
	protected boolean isInViewBounds(int x, int y) {
		return (x >= this.x && x < (this.x + width))
		&& (y >= this.y && y < (this.y + height));
	}
}
