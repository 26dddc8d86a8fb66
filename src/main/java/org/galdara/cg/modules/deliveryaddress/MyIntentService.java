/*
 * Runs on the IntentService worker thread and calls initDataBase on AddressDataDao when a lookup
 * of AddressData rows returns null.
 */
package org.galdara.cg.modules.deliveryaddress;

import android.app.IntentService;
import android.content.Intent;

import java.util.List;

import org.galdara.cg.db.dao.AddressDataDao;
import org.galdara.cg.db.entity.AddressData;
import org.galdara.cg.xutils.db.sqlite.Selector;
import org.galdara.cg.xutils.db.sqlite.WhereBuilder;
import org.galdara.cg.xutils.exception.DbException;

public class MyIntentService extends IntentService {

	public MyIntentService() {
		super("MyIntentService");
	}

	public MyIntentService(String name) {
		super(name);
	}
	AddressDataDao dao;
	@Override
	protected void onHandleIntent(Intent intent) {
		dao = new AddressDataDao(this);
		List<AddressData> datas;
		try {
			// Selects the rows whose "superior" column equals "1"; only a null result triggers
			// initDataBase.
			datas = dao.findAll(Selector.from(AddressData.class).where(WhereBuilder.b("superior", "=", "1")));
			if (datas == null) {
				dao.initDataBase();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

}
