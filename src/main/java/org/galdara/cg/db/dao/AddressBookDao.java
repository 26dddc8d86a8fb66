/*
 * Supplies the logged-in user's contact list. Stored AddressBook rows are read from the
 * per-account database; when that query yields null, the phone's own contacts are read through the
 * contacts ContentProvider, saved, and then reloaded. readMBook performs the same phone read
 * without saving anything. Both readers share the serverId counter on the instance, so ids keep
 * rising across calls on one object. Both also leave out the number equal to
 * App.logonUser.account, so App.logonUser must be set before any of these methods runs.
 */
package org.galdara.cg.db.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.galdara.cg.App;
import org.galdara.cg.db.entity.AddressBook;
import org.galdara.cg.xutils.db.sqlite.Selector;
import org.galdara.cg.xutils.exception.DbException;

public class AddressBookDao extends BaseDao{

	private final String TAG = "AddressBookDao";
	
	/**
	 * Next id given to a phone contact. It starts at 300 and is shared by readMobileBook and
	 * readMBook, so a second read on the same instance continues from where the first stopped.
	 */
	private long serverId = 300;
	private Context context = null;
	public AddressBookDao(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * 获取所有通讯录(不含当前登录用户的号码)，数据库中没有时读取手机通讯录
	 * @return
	 */
	public List<AddressBook> getAllAddressBook() {
		List<AddressBook> aBooks = null;
		try {
			// The logged-in account's own number is excluded at query time. A DbException is
			// printed and leaves aBooks null.
			aBooks = findAll(Selector.from(AddressBook.class).where("number", "!=", App.logonUser.account));
		} catch (DbException e) {			
			e.printStackTrace();
		}
		// Only a null result falls back to the phone; an empty list from the database is returned
		// as is.
		if(aBooks==null)
			aBooks = readMobileBook();
		return aBooks;
	}
	
	/**
	 * 按姓名模糊查询
	 * @param searchString
	 * @return
	 */
	public List<AddressBook> findUsersBySearch(String searchString){
		List<AddressBook> aBooks = null;
		try {			
			// The search text is wrapped in % on both sides, so "li" matches any name containing
			// li. Results are sorted by name, and null is returned on a DbException.
			aBooks = findAll(Selector.from(AddressBook.class).where("name", "like", "%"+searchString+"%").orderBy("name"));
		} catch (DbException e) {			
			e.printStackTrace();
		}
		return aBooks;
	}
	
	// 联系人显示名称  
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;  
    private static final String[] PHONES_PROJECTION = new String[] {  
        Phone.DISPLAY_NAME, Phone.NUMBER };
    // 联系人的电话号码  
    private static final int PHONES_NUMBER_INDEX = 1;
	/**
	 * 获取本地手机通讯录信息并保存到系统通讯录列表
	 * @return 本地手机通讯录列表
	 */
	public List<AddressBook> readMobileBook(){
		List<AddressBook> aBooks = new ArrayList<>();
		
		ContentResolver resolver = context.getContentResolver();  
		// 获取手机联系人  
		Cursor phonesCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, null, null, null); 
		// A null cursor skips everything and an empty list is returned.
		if (phonesCursor != null) {
			while (phonesCursor.moveToNext()) {
				//得到手机号码
				String phoneNumber = phonesCursor.getString(PHONES_NUMBER_INDEX);
				//当手机号码为空的或者为空字段 跳过当前循环
				if(TextUtils.isEmpty(phoneNumber))
					continue;
				// Only spaces are removed, so "138 0000 0000" becomes "13800000000" before it is
				// compared with the account.
				phoneNumber = phoneNumber.replace(" ", "");
				AddressBook aBook = new AddressBook();
				// The id is assigned before the account check, but the counter only advances for
				// kept contacts. For three numbers where the second is the user's own, the kept
				// ones get 300 and 301.
				aBook.setServerId(serverId);
				aBook.setNumber(phoneNumber);
				Log.d(TAG, "phoneNumber "+phoneNumber);
				//去掉和App用户相同的号码
				if(!phoneNumber.equals(App.logonUser.account)){
					//得到联系人名称  
					String contactName = phonesCursor.getString(PHONES_DISPLAY_NAME_INDEX);
					Log.d(TAG, "contactName "+contactName);
					aBook.setName(contactName);
					aBooks.add(aBook);
					//手机联系人的serverId依次累加1
					serverId++;
				}
			}
			try {
				if(aBooks!=null && aBooks.size()>0){
					// After saving, the whole AddressBook table is reloaded, so the result holds
					// every stored row, not only the contacts just read. If saveAll or findAll
					// throws, the list built from the phone is returned instead.
					saveAll(aBooks);
					aBooks = findAll(AddressBook.class);
				}
				else{
					aBooks = new ArrayList<AddressBook>();
				}
			
			} catch (DbException e) {
				e.printStackTrace();
			}
			//关闭游标
			phonesCursor.close();
		}  
		return aBooks;
	}
	
	/**
	 * 获取本地手机通讯录信息(不保存到数据库)
	 * @return 本地手机通讯录列表
	 */
	public List<AddressBook> readMBook(){
		// Same loop as readMobileBook but without the database write. The returned entries are
		// unsaved and carry ids from the shared counter.
		List<AddressBook> aBooks = new ArrayList<>();
		
		ContentResolver resolver = context.getContentResolver();  
		// 获取手机联系人  
		Cursor phonesCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, null, null, null); 
		if (phonesCursor != null) {
			while (phonesCursor.moveToNext()) {
				//得到手机号码
				String phoneNumber = phonesCursor.getString(PHONES_NUMBER_INDEX);
				//当手机号码为空的或者为空字段 跳过当前循环
				if(TextUtils.isEmpty(phoneNumber))
					continue;
				phoneNumber = phoneNumber.replace(" ", "");
				AddressBook aBook = new AddressBook();
				aBook.setServerId(serverId);
				aBook.setNumber(phoneNumber);
				Log.d(TAG, "phoneNumber "+phoneNumber);
				//去掉和App用户相同的号码
				if(!phoneNumber.equals(App.logonUser.account)){
					//得到联系人名称  
					String contactName = phonesCursor.getString(PHONES_DISPLAY_NAME_INDEX);
					Log.d(TAG, "contactName "+contactName);
					aBook.setName(contactName);
					aBooks.add(aBook);
					//手机联系人的serverId依次累加1
					serverId++;
				}
			}
			//关闭游标
			phonesCursor.close();
		}  
		return aBooks;
	}
}
