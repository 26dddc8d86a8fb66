/*
 * Shows the user's delivery addresses in a list and lets them add, edit, delete or copy one.
 * onCreate starts a server sync behind a progress overlay, and onResume fills the list from the
 * local table each time the screen returns. When the sync succeeds, its list replaces the shown
 * one. Long press opens a dialog whose delete action goes through the controller's delete
 * callback. The controller, the adapter and the field data share state: positions in data must
 * match the adapter's rows.
 */
package org.galdara.cg.modules.deliveryaddress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import org.galdara.cg.R;
import org.galdara.cg.db.dao.DeliveryAddressDao;
import org.galdara.cg.db.entity.DeliveryAddress;
import org.galdara.cg.view.HoloItemDialog;
import org.galdara.cg.view.ProgressHUD;
import org.galdara.cg.xutils.exception.DbException;

public class MyDeliveryAddressActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {

	public ImageView mBack;
	public ImageView mAdd;

	public ListView list;
	public List<DeliveryAddress> data;
	public DeliveryAddressController controller;
	public DeliveryAddressDao dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_delivery_address);

		mBack = (ImageView) findViewById(R.id.view_delivery_address_back);
		mAdd = (ImageView) findViewById(R.id.view_delivery_address_add);

		list = (ListView) findViewById(R.id.my_delivery_address);

		// Used for local reads; the controller does server calls and creates its own DAO.
		dao = new DeliveryAddressDao(this);
		controller = new DeliveryAddressController();

		mBack.setOnClickListener(this);
		mAdd.setOnClickListener(this);
		
		// Stays visible until the sync callback dismisses it, on success or failure.
		mProgress = ProgressHUD.show(this, "同步数据...", false, true, null);
		controller.setGetAddressCallBack(getAddressCallBack);
		controller.getAddressByNetWork(this);
	}

	/**
	 * Reloads local rows on every return, for example after the add or edit screen, so rows saved
	 * there appear without waiting for a sync.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			data = dao.findAll(DeliveryAddress.class);
			if (adapter == null) {
				adapter = new DeliveryAddressAdapter(this, data);
				list.setAdapter(adapter);
			} else {
				// Swaps the adapter's list in place so the view reflects the freshly loaded rows.
				adapter.data = data;
				list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			list.setOnItemClickListener(this);
			list.setOnItemLongClickListener(this);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static void callMe(Context context) {
		Intent intent = new Intent(context, MyDeliveryAddressActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_delivery_address_back:
			finish();
			break;
		case R.id.view_delivery_address_add:
			AddDeliveryAddressActivity.callMe(this);
			break;

		default:
			break;
		}
	}

	public DeliveryAddressAdapter adapter;


	
	/**
	 * Removes the deleted address from the shown list and dismisses the "正在删除..." overlay.
	 */
	public DeliveryAddressController.IDeleteCallBack deleteCallBack = new DeliveryAddressController.IDeleteCallBack() {
		
		@Override
		public void success(DeliveryAddress address) {
			
			if(data!=null){
				// Removal uses List.remove(Object), so it depends on how DeliveryAddress compares
				// against the instance returned by the controller.
				data.remove(address);
				adapter.notifyDataSetChanged();
			}
			
			Toast.makeText(MyDeliveryAddressActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
			if(mProgress!=null){
				mProgress.dismiss();
			}
		}
		
		@Override
		public void faild(DeliveryAddress address) {
			Toast.makeText(MyDeliveryAddressActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
			if(mProgress!=null){
				
				mProgress.dismiss();
			}
			
		}
	};
	
	public DeliveryAddressController.IGetAddressCallBack getAddressCallBack = new DeliveryAddressController.IGetAddressCallBack() {
		
		@Override
		public void success(List<DeliveryAddress> addressList) {
			// The sync callback can run before or after onResume has built the adapter, so both
			// cases are handled.
			if (adapter == null) {
				adapter = new DeliveryAddressAdapter(MyDeliveryAddressActivity.this, addressList);
				list.setAdapter(adapter);
			} else {
				adapter.data = addressList;
				list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			
			// data is replaced only by a non-null list, so item clicks keep indexing into some
			// list.
			if(addressList!=null){
				
				data = addressList;
			}
			if(mProgress!=null){
				
				mProgress.dismiss();
			}
			
		}
		
		@Override
		public void faild() {
			if(mProgress!=null){
				
				mProgress.dismiss();
			}
		}
	};
	public HoloItemDialog dialog;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes data, which must be the list the adapter is showing.
		DeliveryAddress address = data.get(position);
		AddDeliveryAddressActivity.callMeEnterUpdate(this,address);
	}

	
	/**
	 * Shared by the sync and delete flows; each callback dismisses whichever overlay is current.
	 */
	public ProgressHUD mProgress;
	
	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position,
			long id1) {
		
		// Captured now for the copy action. The edit and delete actions re-read data.get(position)
		// when clicked.
		final DeliveryAddress address = data.get(position);
		
		dialog = HoloItemDialog.show(this, null, false, true, null, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddDeliveryAddressActivity.callMeEnterUpdate(MyDeliveryAddressActivity.this,data.get(position));
				dialog.dismiss();
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The delete callback is registered before the request is sent, so it is in place
				// when the response arrives.
				mProgress = ProgressHUD.show(MyDeliveryAddressActivity.this, "正在删除...", false, true, null);
				controller.setDeleteCallBack(deleteCallBack);
				controller.deleteAddress(data.get(position),MyDeliveryAddressActivity.this);
				dialog.dismiss();
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClipboardManager c = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				// Builds the area-plus-detail line first, then nests it with name, telephone and
				// postCode into the copied text.
				String addressStr = getResources().getString(R.string.address,address.area,address.detailAddress);
				c.setText(getResources().getString(R.string.address_detail, address.name,address.telephone,addressStr,address.postCode));
				dialog.dismiss();
			}
		});

		dialog.setCanceledOnTouchOutside(true);
		
		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}

}
