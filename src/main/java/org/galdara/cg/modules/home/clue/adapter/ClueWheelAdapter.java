/*
 * Feeds a wheel picker with case types. Each index shows the CaseType title, and getId maps an
 * index back to that type's id. An index outside the list gives null text and id 0.
 */
package org.galdara.cg.modules.home.clue.adapter;

import android.content.Context;

import java.util.List;

import org.galdara.cg.db.entity.CaseType;
import org.galdara.cg.view.wheel.widget.adapters.AbstractWheelTextAdapter;

public class ClueWheelAdapter extends AbstractWheelTextAdapter {
	private List<CaseType> list;

	public ClueWheelAdapter(Context context, List<CaseType> list) {
		super(context);
		this.list = list;
	}

	@Override
	public CharSequence getItemText(int index) {
		String str = null;
		if (index >= 0 && index < list.size()) {
			CaseType caseType = list.get(index);
			str = caseType.getTitle();
		}
		return str;
	}

	@Override
	public int getItemsCount() {
		return list.size();
	}
	
	/**
	 * Returns 0 for an out-of-range index, which callers cannot tell apart from a stored id of 0.
	 */
	public long getId(int index){
		long id = 0;
		if (index >= 0 && index < list.size()) {
			CaseType caseType = list.get(index);
			id = caseType.id;
		}
		return id;
	}
}
