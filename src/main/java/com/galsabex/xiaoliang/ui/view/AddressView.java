/*
 * A card that shows one address, lets the user mark it as default, edit it in a dialog or delete
 * it after confirming. The edit and the default toggle both build a new Address and send it
 * through updateAddress, which on a zero reply code updates the cached send or receiver default in
 * UserData, re-renders the card and tells the HandleListener; a refused or failed request puts the
 * checkbox back to the state of the unchanged current address. A delete sends only the id and, on
 * success, hands this view and its address to the listener. setData must run before any click,
 * since every handler reads the current address.
 */
package com.galsabex.xiaoliang.ui.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.R;
import com.galsabex.xiaoliang.bean.Address;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.enums.AddressType;
import com.galsabex.xiaoliang.netserver.AddressServer;
import com.galsabex.xiaoliang.ui.dialog.AddressManagementDialog;
import com.galsabex.xiaoliang.ui.dialog.AlertDialog;

import java.util.List;

public class AddressView extends LinearLayout {

    private Context context;

    private LayoutInflater inflater;

    private TextView tvName, tvPhone, tvAddress, tvAddressTips, tvSetAuto;

    private CheckBox cbSetAuto;

    private LinearLayout llSetAuto, llEditor, llDelete;

    private OnClickListener clickListener;

    /**
     * Sibling addresses, read only when an edit is confirmed, to stop two different addresses from
     * sharing one type; it must be set before an edit is confirmed, since the loop does not check
     * for null.
     */
    List<Address> addressList;
    
    /**
     * The address on display. It is replaced only by setData, so it still holds the old values
     * while a request is in flight.
     */
    Address address;
    
    /**
     * Optional; every call site checks it for null.
     */
    HandleListener handleListener;
    
    /**
     * Both constructors inflate the layout into this view first, because initView looks the child
     * views up by id and initListener attaches to them.
     */
    public AddressView (Context context) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.inflater.inflate(R.layout.layout_address, this, true);
        initView();
        initListener();

    }

    public AddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.inflater.inflate(R.layout.layout_address, this, true);
        initView();
        initListener();
    }
    
    private void initView () {
        tvName = (TextView) findViewById(R.id.textView_name);
        tvPhone = (TextView) findViewById(R.id.textView_phone);
        tvAddress = (TextView) findViewById(R.id.textView_address);
        tvAddressTips = (TextView) findViewById(R.id.textView_addressTips);
        llSetAuto = (LinearLayout) findViewById(R.id.linearLayout_setAuto);
        cbSetAuto = (CheckBox) findViewById(R.id.checkbox_setAuto);
        tvSetAuto = (TextView) findViewById(R.id.textView_setAuto);
        llEditor = (LinearLayout) findViewById(R.id.linearLayout_editor);
        llDelete = (LinearLayout) findViewById(R.id.linearLayout_delete);
    }
    
    private void initListener () {
        clickListener = new MyClickListener();
        llSetAuto.setOnClickListener(clickListener);
        llEditor.setOnClickListener(clickListener);
        llDelete.setOnClickListener(clickListener);
        // By the time this runs the checkbox has already flipped itself, so its new state is what
        // gets sent.
        cbSetAuto.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                updateDefaultAddress(cbSetAuto.isChecked());
            }
        });
    }

    public void setData(Address address) {
        this.address = address;
        tvName.setText(address.contactUser);
        tvPhone.setText(address.contactTel);
        // The parts are joined with no separator, so province "A", city "B" and detail "C" show as
        // "ABC".
        String addressString = address.province + address.city + address.detail;
        tvAddress.setText(addressString);
        String addressTips = address.type.getName();
        tvAddressTips.setText(addressTips);
        
        // The tag background is chosen by comparing type names; a type matching neither name keeps
        // whatever background the tag already had.
        if(addressTips.equals(AddressType.SEND_ADDRESS.getName())){
            tvAddressTips.setBackgroundResource(R.drawable.bg_start_address_corners);
        }else if(addressTips.equals(AddressType. RECEIVER_ADDRESS.getName())){
            tvAddressTips.setBackgroundResource(R.drawable.bg_end_address_corners);
        }
        cbSetAuto.setChecked(address.defaultAddress);
        
    }

    
    public void setAddressList(List<Address> addressList){
        this.addressList = addressList;
    }
    
    /**
     * Copies the current address into a new object, so the current one stays as it was until the
     * server accepts the change. The account field is not copied here; updateAddress fills it in.
     */
    private void updateDefaultAddress(boolean defaultAddress){
        Address info = new Address();
        info.id = address.id;
        info.province = address.province;
        info.city = address.city;
        info.detail = address.detail;
        info.contactTel = address.contactTel;
        info.contactUser = address.contactUser;
        info.type = address.type;
        info.defaultAddress = defaultAddress;
        updateAddress(info);
    }
    
    /**
     * 编辑地址
     */
    private void updateAddress(final Address address) {
        address.account = UserData.getAccountData(getContext()).getAccount();
        // The progress dialog stays up for the whole request and is dismissed first in both
        // callbacks.
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), null, null);
        AddressServer server = new AddressServer();
        server.updateAddress(address, new NetMessageResponseHandler() {
            @Override
            public void onSuccess(NetMessage netMessage) {
                progressDialog.dismiss();
                // Only code zero counts as success; any other code shows the server's message
                // instead.
                if (netMessage.getCode() == 0) {
                    // The cached default for this address's type is set to this address when it is
                    // now the default and cleared to null when it is not. Any type other than the
                    // receiver type goes to the send slot.
                    if (address.defaultAddress) {
                        if (address.type == AddressType.RECEIVER_ADDRESS) {
                            UserData.getAccountData(getContext())
                                    .setReceiverAddress(address);
                        } else {
                            UserData.getAccountData(getContext()).setSendAddress(
                                    address);
                        }
                    } else {
                        if (address.type == AddressType.RECEIVER_ADDRESS) {
                            UserData.getAccountData(getContext())
                                    .setReceiverAddress(null);
                        } else {
                            UserData.getAccountData(getContext()).setSendAddress(
                                    null);
                        }
                    }
                    Toast.makeText(getContext(), "提交成功", Toast.LENGTH_SHORT).show();
                    // From here on, the new object is the current address, so later toggles and
                    // edits start from the saved values.
                    setData(address);
                    if(handleListener != null){
                        handleListener.updateAddress(address);
                    }
                } else {
                    Toast.makeText(getContext(), netMessage.getMsg(), Toast.LENGTH_SHORT)
                            .show();
                    // On a refused update, the checkbox shows again the default state of the
                    // unchanged this.address, undoing a toggle made before the request.
                    cbSetAuto.setChecked(AddressView.this.address.defaultAddress);
                }
            }

            @Override
            public void onFailure(String failCode, String msg) {
                progressDialog.dismiss();
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                // On a failed request, the checkbox is restored the same way.
                cbSetAuto.setChecked(AddressView.this.address.defaultAddress);
            }
        });
    }
    
    private void deleteAddress(){
        // The id is read before the request starts, and the success callback passes the address to
        // the listener so the owner can remove this view.
        final String addressId = address.id;
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), null, null);
        AddressServer server = new AddressServer();
        server.deleteAddress(addressId, new NetMessageResponseHandler() {
            @Override
            public void onSuccess(NetMessage netMessage) {
                progressDialog.dismiss();
                if (netMessage.getCode() == 0) {
                    Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                    if(handleListener != null){
                        handleListener.delete(AddressView.this,address);
                    }
                } else {
                    Toast.makeText(getContext(), netMessage.getMsg(), Toast.LENGTH_SHORT)
                    .show();
                }
            }

            @Override
            public void onFailure(String failCode, String msg) {
                progressDialog.dismiss();
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private final class MyClickListener implements OnClickListener {

        /**
         * The handler routes on the identity of the clicked view, so each of the three rows needs
         * its own branch.
         */
        public void onClick(View v) {
            if (v == llSetAuto) {
                // Clicking the row flips the checkbox by hand and then sends the new state, the
                // same as clicking the checkbox itself.
                cbSetAuto.setChecked(!cbSetAuto.isChecked());
                updateDefaultAddress(cbSetAuto.isChecked());
            } else if (v == llEditor) {
                AddressManagementDialog dialog = new AddressManagementDialog(
                        getContext());
                    dialog.setData(address);
                dialog.setAddressClickListener(new AddressManagementDialog.AddressClickListener() {

                    public void sure(String province, String city,
                            String detailAddress, String contact,
                            String phone, AddressType type) {
                        // An address whose id differs and whose type matches blocks the edit. For
                        // example, with a send address of id 2 in the list, changing address 5 to
                        // the send type is rejected, while address 2 keeping its own type passes.
                        for(Address addressItem : addressList){
                            if(!address.id.equals(addressItem.id) && addressItem.type == type){
                                Toast.makeText(getContext(), "已存在" + type.getName(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        Address address = new Address();
                        address.id = AddressView.this.address.id;
                        address.province = province;
                        address.city = city;
                        address.detail = detailAddress;
                        address.contactTel = phone;
                        address.contactUser = contact;
                        address.type = type;
                        // The edit dialog does not change the default flag; it is carried over
                        // from the current address.
                        address.defaultAddress = AddressView.this.address.defaultAddress;
                        updateAddress(address);
                    }

                });
                dialog.show();

            } else if (v == llDelete) {
                // The delete request is sent only from the confirm callback of this alert.
                AlertDialog alertDialog = new AlertDialog(getContext());
                alertDialog.setAlert("是否确认删除？");
                alertDialog.setAlertClickListener(new AlertDialog.AlertClickListener() {
                    
                    public void sure() {
                        deleteAddress();
                    }
                });
                alertDialog.show();
            }
        }
    }
    
    public void setHandleListener(HandleListener handleListener){
        this.handleListener = handleListener;
    }
    
    /**
     * delete is called only after the server accepts the delete; updateAddress is called after a
     * successful update, with the new address object.
     */
    public interface HandleListener{
        void delete(AddressView view,Address address);
        void updateAddress(Address address);
    }
}
