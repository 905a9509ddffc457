/*
 * Wraps one list of FeatureModel side menu entries; the setter stores the given list reference and
 * the getter returns that same reference.
 */
package com.rennetra.model;

import java.util.ArrayList;

public class SideMenuModel {
	private ArrayList<FeatureModel> side_menu;

	public ArrayList<FeatureModel> getSide_menu() {
		return side_menu;
	}

	public void setSide_menu(ArrayList<FeatureModel> side_menu) {
		this.side_menu = side_menu;
	}
}
