/*
 * Serializable snapshot of one advanced-search row, holding the spinner's selected position and
 * the entered search text as plain values instead of widgets.
 */
package gr.zaltelin.di.madgik.gcubesearch.android.helper;

import java.io.Serializable;

public class AdvancedSearchData implements Serializable{

	/**
	 * Fixed version id for Java serialization; changing it makes earlier serialized forms
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private int spinerSelectedItem;
	private String searchterms;
	public AdvancedSearchData(int spinerSelectedItem, String searchterms) {
		super();
		this.spinerSelectedItem = spinerSelectedItem;
		this.searchterms = searchterms;
	}
	public int getSpinerSelectedItem() {
		return spinerSelectedItem;
	}
	public void setSpinerSelectedItem(int spinerSelectedItem) {
		this.spinerSelectedItem = spinerSelectedItem;
	}
	public String getSearchterms() {
		return searchterms;
	}
	public void setSearchterms(String searchterms) {
		this.searchterms = searchterms;
	}
	
}
