/*
 * A form screen for creating or editing a delivery address. callMe opens it empty;
 * callMeEnterUpdate passes flag 1 and a serialized address, which onCreate copies into the fields.
 * The save button is enabled only while all five fields are non-blank, and pressing it shows a
 * progress HUD and hands the address to DeliveryAddressController. addCallBack then either closes
 * the screen or reports a network failure. The area text comes back from AddressChoose (result
 * code 1) or SelectLocationActivity (result code -1) through onActivityResult.
 */
package org.galdara.cg.modules.deliveryaddress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.galdara.cg.R;
import org.galdara.cg.db.entity.DeliveryAddress;
import org.galdara.cg.utils.StringUtil;
import org.galdara.cg.view.LabelEditText;
import org.galdara.cg.view.ProgressHUD;
import org.galdara.cg.view.SelectLocationActivity;

public class AddDeliveryAddressActivity extends Activity implements View.OnClickListener {

    public ImageView mBack ;
    public Button saveBtn;

    public LabelEditText name;
    public LabelEditText telephone;
    public TextView area;
    public LabelEditText detailAddress;
    public LabelEditText postCode;
    public TextView titleName;
    public LinearLayout mAddressItem;
    public ImageView rightIcon;

    /**
     * 0 means add and 1 means edit; the value comes from the "flag" extra, which is 0 when absent.
     */
    public int moudle;
    /**
     * Set only in edit mode; in add mode it stays null and saveNewAddress builds a new entity
     * instead.
     */
    public DeliveryAddress address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_delivery_address);

        mBack = (ImageView) findViewById(R.id.view_delivery_address_back);
        saveBtn = (Button) findViewById(R.id.view_delivery_address_add);
        name = (LabelEditText) findViewById(R.id.name);
        telephone = (LabelEditText) findViewById(R.id.telephone);
        area = (TextView) findViewById(R.id.area);
        detailAddress = (LabelEditText) findViewById(R.id.detailAddress);
        postCode = (LabelEditText) findViewById(R.id.postCode);
        titleName = (TextView) findViewById(R.id.titleName);
        mAddressItem=(LinearLayout)findViewById(R.id.address_item);
        rightIcon = (ImageView)findViewById(R.id.icon_btn);
        mBack.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        // Name, telephone, detail and post code share one listener; area is a plain TextView, so
        // onActivityResult re-runs the check itself.
        name.setOnTextChanged(textChanged);
        telephone.setOnTextChanged(textChanged);
        mAddressItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddDeliveryAddressActivity.this,AddressChoose.class);
                // onActivityResult tells the two pickers apart by result code, not by this request
                // code.
                startActivityForResult(intent, 1);
            }
        });
        detailAddress.setOnTextChanged(textChanged);
        postCode.setOnTextChanged(textChanged);

        // Must exist before any save click, because both save paths set the callback on it and
        // then send through it.
        controller = new DeliveryAddressController();

        moudle = getIntent().getIntExtra("flag", 0);
        if (moudle == 1) {// 修改
            address = (DeliveryAddress) getIntent().getSerializableExtra(
                    "address");
            titleName.setText("修改地址");
            name.setText(address.name);
            area.setText(address.area);
            detailAddress.setText(address.detailAddress);
            postCode.setText(address.postCode);
            telephone.setText(address.telephone);
        }
    }

    public static void callMe(Context context) {
        Intent intent = new Intent(context, AddDeliveryAddressActivity.class);
        context.startActivity(intent);
    }

    public static void callMeEnterUpdate(Context context, DeliveryAddress address) {
        Intent intent = new Intent(context, AddDeliveryAddressActivity.class);
        intent.putExtra("flag", 1);
        intent.putExtra("address", address);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_delivery_address_back:
                this.finish();
                break;
            case R.id.view_delivery_address_add:
                // The HUD is stored so that both outcomes in addCallBack can dismiss it.
                mProgress = ProgressHUD.show(this, "正在提交...", false, true,
                        null);
                if (moudle == 0) {// 添加
                    saveNewAddress();
                } else {// 修改
                    // Edit mode overwrites the fields of the very object received from the intent
                    // before sending it.
                    updateAddress(address);
                }
                break;
            case R.id.icon_btn :
                Intent intent = new Intent(AddDeliveryAddressActivity.this, SelectLocationActivity.class);
                startActivityForResult(intent, 2);
                break;
        }
    }

    /**
     * One callback serves both add and update; success closes the form, failure keeps it open so
     * the user can retry.
     */
    public DeliveryAddressController.IRequestCallBack addCallBack = new DeliveryAddressController.IRequestCallBack() {

        @Override
        public void success(DeliveryAddress address) {
            Toast.makeText(AddDeliveryAddressActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
            AddDeliveryAddressActivity.this.finish();
            mProgress.dismiss();
        }

        @Override
        public void faild(DeliveryAddress address) {
            Toast.makeText(AddDeliveryAddressActivity.this, "提交失败，请检测您的网络!", Toast.LENGTH_SHORT).show();
            mProgress.dismiss();
        }
    };

    public ProgressHUD mProgress;

    public void saveNewAddress() {
        DeliveryAddress address = new DeliveryAddress();
        address.name = name.getText();
        address.telephone = telephone.getText();
        address.area = area.getText().toString();
        address.detailAddress = detailAddress.getText();
        address.postCode = postCode.getText();
        controller.setCallBack(addCallBack);
        controller.addAddress(address, this);
    }

    public void updateAddress(DeliveryAddress address) {
        address.name = name.getText();
        address.telephone = telephone.getText();
        address.area = area.getText().toString();
        address.detailAddress = detailAddress.getText();
        address.postCode = postCode.getText();
        controller.setCallBack(addCallBack);
        controller.updateAddress(address, this);
    }

    public LabelEditText.IOnTextChanged textChanged = new LabelEditText.IOnTextChanged() {

        @Override
        public void onTextChanged() {
            // Re-evaluated on every edit, so clearing any one of the five fields disables saving
            // again.
            if (isEnableSaveBtn())
                saveBtn.setEnabled(true);
            else
                saveBtn.setEnabled(false);

        }
    };
    public DeliveryAddressController controller;

    public boolean isEnableSaveBtn() {
        return !StringUtil.isBlank(name.getText())
                && !StringUtil.isBlank(telephone.getText())
                && !StringUtil.isBlank(area.getText().toString())
                && !StringUtil.isBlank(detailAddress.getText())
                && !StringUtil.isBlank(postCode.getText());
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 comes from AddressChoose with names joined by spaces, e.g. "A B C"; the
        // check is re-run because setting area fires no listener.
        if (resultCode == 1) {
            String address = data.getStringExtra("address");
            area.setText(address);
            textChanged.onTextChanged();
        }
        // -1 equals RESULT_OK and fills both area and detail address; a cancelled picker returns
        // 0, so neither branch reads the possibly null data.
        if(-1 == resultCode){
            String areaStr = data.getStringExtra("area");
            String addressStr = data.getStringExtra("detailAddress");
            area.setText(areaStr);
            detailAddress.setText(addressStr);
        }
    }

}
