/*
 * Reads and tests shake history entries: all entries, the entries of one type, and whether a POI
 * name is already recorded. It can also remove the whole table. The list queries return null on
 * failure.
 */
package org.galdara.cg.db.dao;

import android.content.Context;

import java.util.List;

import org.galdara.cg.db.entity.ShakeHistory;
import org.galdara.cg.xutils.db.sqlite.Selector;
import org.galdara.cg.xutils.exception.DbException;

public class ShakeHistoryDao extends BaseDao {
    public ShakeHistoryDao(Context context) {
		super(context);
	}
	public List<ShakeHistory> getAllClues(){
        List<ShakeHistory> clues = null;
        try {
            clues = findAll(ShakeHistory.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return clues;
    }
    public List<ShakeHistory> getClue(int cluestype){
        List<ShakeHistory> clues = null;
        try {
            clues = findAll(Selector.from(ShakeHistory.class).where("type","=",cluestype));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return clues;
    }
	public boolean isPoiExist(String poiname){
		List<ShakeHistory> historyList = null;
		try {
			// Matches poiName exactly; a failed query or no rows gives false.
			historyList = findAll(Selector.from(ShakeHistory.class).where("poiName","=",poiname));
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}
		if(historyList != null && historyList.size() != 0)
			return true;
		return false;
	}
	public void deleteAllHistory(){
        try {
            // Drops the ShakeHistory table itself instead of deleting its rows; errors are
            // printed.
            execQuery("drop table ShakeHistory");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
