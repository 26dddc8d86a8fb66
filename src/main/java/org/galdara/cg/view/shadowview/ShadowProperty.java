package org.galdara.cg.view.shadowview;

/**
 * Colour, blur radius and downward offset of a shadow drawn by ShadowViewHelper.
 */
public class ShadowProperty {

	int shadowColor;
	int shadowRadius;
	int shadowDy;

	public ShadowProperty setShadowColor(int shadowColor) {
		this.shadowColor = shadowColor;
		return this;
	}

	public ShadowProperty setShadowRadius(int shadowRadius) {
		this.shadowRadius = shadowRadius;
		return this;
	}

	public ShadowProperty setShadowDy(int shadowDy) {
		this.shadowDy = shadowDy;
		return this;
	}
}
