/*
 * Syncs the user's delivery addresses between the server and the local database through
 * asynchronous HTTP requests. Each public request method creates the DAO on first use, builds a
 * request and hands it to RequestFactory with one of three ThreadHandlers. The handler then reads
 * the ResponseResult, checks for status "200", and writes to the local database only after the
 * server confirms. Finally it reports the outcome through whichever listener field is set at that
 * moment. Add and update share one handler and one listener; delete and fetch each have their own.
 */
package org.galdara.cg.modules.deliveryaddress;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.db.dao.DeliveryAddressDao;
import org.galdara.cg.db.entity.DeliveryAddress;
import org.galdara.cg.db.entity.User;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;
import org.galdara.cg.utils.Logger;
import org.galdara.cg.xutils.db.sqlite.Selector;
import org.galdara.cg.xutils.db.sqlite.WhereBuilder;
import org.galdara.cg.xutils.exception.DbException;

public class DeliveryAddressController {

	/**
	 * Handles responses for both addAddress and updateAddress, so IRequestCallBack receives both
	 * outcomes.
	 */
	private ThreadHandler handler = new ThreadHandler() {

		@Override
		public void handleMessage(Message msg) {
			ResponseResult result = (ResponseResult) msg.getData().getSerializable("responseResult");
			// When result is null the address is null too, so faild is called with null in that
			// case.
			DeliveryAddress address = result != null ? (DeliveryAddress) result.getObj() : null;
			try {
				if (result == null) {
					// 程序报错或断网
					Logger.e("服务器连接失败", "" + System.currentTimeMillis());
					if (callBack != null) {
						callBack.faild(address);
					}
				} else {
					JSONObject obj = result.getJson();

					if (obj != null) {
						// A missing status throws JSONException, which the catch below reports as
						// a failure. Android's getString also converts a numeric 200 to "200", so
						// either form matches.
						String status = obj.getString("status");
						if (status != null && "200".equals(status)) {
							// 更新或添加收货地址成功
							if(!obj.isNull("id")){
								
								// An add request sends an empty id, so the id returned here is
								// what links the local row to the server record. When "id" is
								// absent or null, serverId stays as it was.
								address.serverId = obj.getLong("id");
							}
							// This local write happens only after the server reports success. A
							// DbException here reaches faild even though the server has already
							// stored the change.
							dao.saveOrUpdate(address);
							if (callBack != null) {
								callBack.success(address);
							}
							// Returning here skips the failure calls below, so each response
							// reaches exactly one listener method.
							return;
						}

						if (callBack != null) {
							callBack.faild(address);
						}
					} else {
						if (callBack != null) {
							callBack.faild(address);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (callBack != null) {
					callBack.faild(address);
				}
			}catch (DbException e) {
				e.printStackTrace();
				if (callBack != null) {
					callBack.faild(address);
				}
			}
		}
	};

	/**
	 * Handles delete responses. In this handler a JSONException or DbException is only printed.
	 */
	private ThreadHandler deleteHandler = new ThreadHandler() {

		@Override
		public void handleMessage(Message msg) {
			ResponseResult result = (ResponseResult) msg.getData().getSerializable("responseResult");
			DeliveryAddress address = result != null ? (DeliveryAddress) result.getObj() : null;
			try {
				if (result == null) {
					// 程序报错或断网
					Logger.e("服务器连接失败", "" + System.currentTimeMillis());
					if (deleteCallBack != null) {
						deleteCallBack.faild(address);
					}
				} else {
					JSONObject json = result.getJson();

					if (json != null) {
						String status = json.getString("status");
						if ((status != null) && ("200".equals(status))) {
							// The local row is removed only after the server confirms the delete.
							dao.delete(address);
							if (deleteCallBack != null) {
								deleteCallBack.success(address);
							}
							return;
						}

						if (deleteCallBack != null) {
							deleteCallBack.faild(address);
						}
					} else {
						if (deleteCallBack != null) {
							deleteCallBack.faild(address);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Handles the full address list for the logged-in user and mirrors it into the local table.
	 */
	private ThreadHandler getAddressHandler = new ThreadHandler() {

		@Override
		public void handleMessage(Message msg) {
			ResponseResult result = (ResponseResult) msg.getData().getSerializable("responseResult");
			try {
				if (result == null) {
					// 程序报错或断网
					Logger.e("服务器连接失败", "" + System.currentTimeMillis());

					if (getAddressCallBack != null) {
						getAddressCallBack.faild();
					}
				} else {
					JSONObject json = result.getJson();

					if (json != null) {

						String status = json.getString("status");
						if ((status != null) && ("200".equals(status))) {

							JSONArray array = json.getJSONArray("data");
							// The loop count comes from the "results" field, not from
							// array.length(), so every index below that count must exist in
							// "data".
							int length = json.getInt("results");
							List<DeliveryAddress> list = new ArrayList<DeliveryAddress>();
							for (int i = 0; i < length; i++) {
								JSONObject o = array.getJSONObject(i);
								long id = o.getLong("id");
								// Matching on serverId makes repeated syncs update existing rows
								// rather than insert duplicates. For example, if a stored row has
								// serverId 42 and the server sends id 42, that same row is
								// overwritten.
								DeliveryAddress _address = (DeliveryAddress) dao
										.findFirst(Selector.from(DeliveryAddress.class).where(
												WhereBuilder.b("serverId", "=", id)));
								if (_address == null) {
									_address = new DeliveryAddress();
								}
								_address.serverId = id;
								_address.name = o.getString("name");
								_address.telephone = o.getString("telephone");
								_address.area = o.getString("area");
								_address.postCode = o.getString("postCode");
								_address.detailAddress = o.getString("detailAddress");

								dao.saveOrUpdate(_address);

								list.add(_address);
								 
							}
							// An empty response never reaches deleteNotInSet, so local rows are
							// left in place when the server returns no addresses.
							if(list!=null&&!list.isEmpty()){
								
								dao.deleteNotInSet(list);
							}
							if (getAddressCallBack != null) {
								getAddressCallBack.success(list);
							}
							return;
						}

						if (getAddressCallBack != null) {
							getAddressCallBack.faild();
						}
					} else {
						if (getAddressCallBack != null) {
							getAddressCallBack.faild();
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}catch (DbException e) {
				e.printStackTrace();
			}
		}

	};
	
	/**
	 * Created lazily by whichever public method first runs with a Context. The handlers use it,
	 * and they only run after one of those methods has sent a request.
	 */
	public DeliveryAddressDao dao;

	public void addAddress(DeliveryAddress address,Context context) {
		if(dao == null){
			dao = new DeliveryAddressDao(context);
		}
		try {
			RequestParameter requestParameter = new RequestParameter();
			JSONObject json = new JSONObject();
			// An empty id asks for a new record on the same save-or-update path that updateAddress
			// uses. The id comes back in the response.
			json.put("id", "");
			// App.logonUser must be set before any request that reads its serverId.
			json.put("userId", App.logonUser.serverId);
			json.put("name", address.name);
			json.put("telephone", address.telephone);
			json.put("area", address.area);
			json.put("detailAddress", address.detailAddress);
			json.put("postCode", address.postCode);

			requestParameter.setJson(json);
			requestParameter.setHandler(handler);
			requestParameter.setObject(address);
			requestParameter.setPath(RequestPath.saveorUpdateDeliveryAddress);
			RequestFactory.RequestServerPostThread(requestParameter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 
	}
	public void updateAddress(DeliveryAddress address,Context context) {
		if(dao == null){
			dao = new DeliveryAddressDao(context);
		}
		try {
			RequestParameter requestParameter = new RequestParameter();
			JSONObject json = new JSONObject();
			// Sends the stored serverId so the server updates the existing record instead of
			// creating one.
			json.put("id", address.serverId);
			json.put("userId", App.logonUser.serverId);
			json.put("name", address.name);
			json.put("telephone", address.telephone);
			json.put("area", address.area);
			json.put("detailAddress", address.detailAddress);
			json.put("postCode", address.postCode);
 

			requestParameter.setJson(json);
			requestParameter.setHandler(handler);
			requestParameter.setObject(address);
			requestParameter.setPath(RequestPath.saveorUpdateDeliveryAddress);
			RequestFactory.RequestServerPostThread(requestParameter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 
	}

	/**
	 * Sends the server id as a GET parameter. The local row is only touched later, in
	 * deleteHandler.
	 */
	public void deleteAddress(DeliveryAddress address,Context context) {
		if(dao == null){
			dao = new DeliveryAddressDao(context);
		}
		RequestParameter requestParameter = new RequestParameter();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", address.serverId);

		requestParameter.setMap(map);
		requestParameter.setHandler(deleteHandler);
		Log.v("tag", "address ->" + address);
		requestParameter.setObject(address);
		requestParameter.setPath(RequestPath.deleteDeliveryAddress);
		RequestFactory.RequestServerGetThread(requestParameter);
	}

	public void getAddressByNetWork(Context context) {
		if(dao == null){
			dao = new DeliveryAddressDao(context);
		}
		RequestParameter requestParameter = new RequestParameter();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", App.logonUser.serverId);
		// Along with userId, the request carries type "1".
		map.put("type", "1");

		requestParameter.setMap(map);
		requestParameter.setHandler(getAddressHandler);
		requestParameter.setPath(RequestPath.getDeliveryAddress);
		RequestFactory.RequestServerGetThread(requestParameter);
	}

	/**
	 * These listeners are read when a response arrives, not when the request is sent. A listener
	 * set in between still receives the result, and a null listener drops the outcome.
	 */
	public IRequestCallBack callBack;
	public IDeleteCallBack deleteCallBack;
	public IGetAddressCallBack getAddressCallBack;	

	

	public void setCallBack(IRequestCallBack callBack) {
		this.callBack = callBack;
	}

	public void setDeleteCallBack(IDeleteCallBack deleteCallBack) {
		this.deleteCallBack = deleteCallBack;
	}


	public void setGetAddressCallBack(IGetAddressCallBack getAddressCallBack) {
		this.getAddressCallBack = getAddressCallBack;
	}



	/**
	 * Shared by add and update, since both requests use the same handler.
	 */
	public interface IRequestCallBack {

		public void success(DeliveryAddress address);

		public void faild(DeliveryAddress address);

	}


	public interface IDeleteCallBack {

		public void success(DeliveryAddress address);

		public void faild(DeliveryAddress address);


	}


	/**
	 * The success list holds the addresses as stored after the sync, in server order.
	 */
	public interface IGetAddressCallBack {
		
		public void success(List<DeliveryAddress> addressList);
		
		public void faild();
	}
}
