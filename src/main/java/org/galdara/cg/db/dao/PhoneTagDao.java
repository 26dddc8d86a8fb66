/*
 * Builds the list of phone tag labels: four fixed defaults followed by the text of each stored
 * PhoneTag.
 */
package org.galdara.cg.db.dao;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.galdara.cg.db.entity.PhoneTag;
import org.galdara.cg.xutils.exception.DbException;

/**
 * 联系人标签，默认四个：
 * 1、主要
 * 2、办公
 * 3、住宅
 * 4、亲友
 *
 */
public class PhoneTagDao extends BaseDao{

private final String TAG = "UserDao";
	
	public PhoneTagDao(Context context) {
		super(context);
	}
	
	private static final long serialVersionUID = 1L;
	
	public List<String> getDefaultTag()
	{
		// A new list is built on each call, so getAllTag can append to it without the defaults
		// growing.
		List<String> phoneTag = new ArrayList<>();
		phoneTag.add("主要");
		phoneTag.add("办公");
		phoneTag.add("住宅");
		phoneTag.add("亲友");
		return phoneTag;
	}
	
	public List<String> getAllTag()
	{
		List<PhoneTag> tags = null;
		try {
			tags = findAll(PhoneTag.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		List<String> phoneTags = getDefaultTag();
		// If the query fails, only the four defaults are returned.
		if(tags!=null)
		{
			for(PhoneTag tag:tags)
			{
				phoneTags.add(tag.toString());
			}
			return phoneTags;
		}
		else{
			return phoneTags;
		}
	}
	
}
