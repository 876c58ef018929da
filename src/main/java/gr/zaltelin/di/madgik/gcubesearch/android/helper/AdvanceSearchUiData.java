/*
 * Tracks the rows of an advanced-search form and turns them into AdvancedSearchData values. Each
 * row pairs a text field with a criteria spinner under a small integer id. add hands out the ids
 * that remove later uses. The getters read each widget's current text and selected position at
 * call time, so their results reflect the UI as it is then.
 */
package gr.zaltelin.di.madgik.gcubesearch.android.helper;

import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

public class AdvanceSearchUiData {
	/**
	 * Rows in insertion order; ids stay unique but may have gaps after removals.
	 */
	private ArrayList<UiData> values = new ArrayList<AdvanceSearchUiData.UiData>();

	public int add(EditText searchterm, Spinner select_criteria) {
		// Probes ids from 0 upward. With ids 0 and 2 in use, checkId fails at 0 and passes at 1,
		// so the new row gets 1.
		int i = 0;
		UiData tmp = null;
		// pick the smallest id not yet in use
		while (!checkId(i)) {
			i++;
		}

		tmp = new UiData(i, searchterm, select_criteria);
		values.add(tmp);
		return tmp.getId();
	}

	public void remove(int id) {
		for (int i = 0; i < values.size(); i++) {
			UiData tmp = values.get(i);
			if (tmp.getId() == id) {
				values.remove(i);
			}
		}
	}

	public int size() {
		return values.size();
	}

	public ArrayList<AdvancedSearchData> getAdvancedSearchData() {
		ArrayList<AdvancedSearchData> ret = new ArrayList<AdvancedSearchData>();

		for (UiData tmp : values) {
			// Keeps every row, including blank ones, and passes the text untrimmed.
			ret.add(new AdvancedSearchData(tmp.getSelectedCriteriaItemPosition(), tmp.getSearchtermValue()));
		}

		return ret;
	}

	public ArrayList<AdvancedSearchData> getValidSearchData() {
		ArrayList<AdvancedSearchData> ret = new ArrayList<AdvancedSearchData>();

		for (UiData tmp : values) {
			// Skips null or blank rows and trims the rest, so "  foo " becomes "foo".
			if (tmp.getSearchtermValue() != null && tmp.getSearchtermValue().trim().compareTo("") != 0) {
				ret.add(new AdvancedSearchData(tmp.getSelectedCriteriaItemPosition(), tmp.getSearchtermValue().trim()));
			}
		}

		return ret;
	}

	/**
	 * Returns true only when no row holds the id.
	 */
	private boolean checkId(int id_to_check) {
		for (UiData tmp : values) {
			if (tmp.getId() == id_to_check) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns false for an empty list or when every row's text is empty or only spaces.
	 */
	public boolean checkifValid() {
		for (UiData tmp : values) {
			if (tmp.getSearchtermValue() != null && tmp.getSearchtermValue().trim().compareTo("") != 0) {
				return true;
			}
		}

		return false;
	}

	class UiData {
		private int id;
		private EditText searchterm;
		private Spinner select_criteria;

		public UiData(int id, EditText searchterm, Spinner select_criteria) {
			super();
			this.id = id;
			this.searchterm = searchterm;
			this.select_criteria = select_criteria;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public EditText getSearchterm() {
			return searchterm;
		}

		public void setSearchterm(EditText searchterm) {
			this.searchterm = searchterm;
		}

		public Spinner getSelectedcriteria() {
			return select_criteria;
		}

		public void setSelectedCriteria(Spinner select_criteria) {
			this.select_criteria = select_criteria;
		}

		public String getSearchtermValue() {
			return searchterm.getText().toString();
		}

		public int getSelectedCriteriaItemPosition() {
			return select_criteria.getSelectedItemPosition();
		}

	}
}
