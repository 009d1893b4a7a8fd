package com.galvato.poeziebieb.activity;

/**
 * Information describing a navigation items text, and its associated
 * resource image.
 */
class NavItem {

	/**
	 * Both are resource ids: res an image, text a string.
	 */
	public int res;
	public int text;

	NavItem(int imgRes, int text) {
		this.res = imgRes;
		this.text = text;
	}

}
