/*
 * Shows the saved accounts in a drop-down popup under an anchor view and asks for confirmation
 * before deleting one. showWindow must run first with a non-empty list: it stores the list,
 * context and guest account in the single shared instance, builds the popup and adapter when
 * needed, and shows the popup. The adapter reads the stored list for every row and decrypts each
 * name for display. Row clicks and confirmed deletes go to the OnListItemClickListener set by the
 * caller, and the empty-list check after a delete only sees removals made to that same list
 * instance.
 */
package com.bp.sdkplatform.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bp.sdkplatform.R;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;
import com.sdk.account.BPAccount;
import com.sdk.util.DES;

import java.util.ArrayList;

/**
 * 账号列表选择视图
 *
 */
public class BPAccListView {
    private static BPAccListView instance = null;

    private BPAccListView() {
    }

    // 单例
    public static BPAccListView getInstance() {
        // Lazily creates the one instance; keeping it is what lets a popup, adapter and list view
        // built by one showWindow call be reused by the next.
        if (instance == null) {
            instance = new BPAccListView();
        }
        return instance;
    }

    public PopupWindow mPopupWindow = null;
    private AccListAdapter accListAdapter;
    private ListView mListView;
    private ArrayList<BPAccount> list;
    private Context mContext;
    private OnListItemClickListener mItemClickListener;
    /**
     * List size the current popup was built for; the window height depends on it, so a different
     * size forces a rebuild.
     */
    private int mSize = 0;
    private String mGuestAcc = null;

    public void showWindow(Context context, ArrayList<BPAccount> list, View view, OnPopWindowDismissClick listener) {
        mContext = context;
        this.list = list;
        // Re-read on every show so the guest marker in the rows follows the saved preference.
        mGuestAcc = PrefUtil.getGusetAccount(mContext);

        int currentSize = list.size();
        // With an empty list nothing happens: no window is built or shown, and any earlier window
        // is left as it was.
        if (currentSize >= 1) {

            if (mSize != currentSize) {
                mSize = currentSize;
                mPopupWindow = null;
            }
            if (mPopupWindow == null) {
                View contentView = LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "bp_acc_list"), null);
                mListView = (ListView) contentView.findViewById(MResource.findViewId(mContext, "acc_list"));
                accListAdapter = new AccListAdapter();
                mListView.setAdapter(accListAdapter);

                final float popWindowHeight;
                // The anchor's height serves as one row height, and the window is one row taller
                // than the count, capped at five rows: with a 100 px anchor, 3 accounts give 400
                // px and 7 accounts give 500 px.
                float itemH = view.getHeight();

                if (currentSize > 4) {
                    popWindowHeight = (itemH * 5f);
                } else {
                    popWindowHeight = (itemH * (currentSize + 1));
                }
                int popWindowWidth = view.getWidth();
                mPopupWindow = new PopupWindow(contentView, popWindowWidth, (int) popWindowHeight);

                // The dismiss callback is attached only when the window is built, so on a reused
                // window the listener from the call that built it stays in effect.
                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        listener.callback();
                    }
                });
            }
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            // A background drawable together with outside touch lets a tap outside the popup
            // dismiss it; the window then opens 5 px below the anchor.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.showAsDropDown(view, 0, 5);

            // Set on every show; the position goes to the caller first, then the window is
            // dismissed, which also fires the dismiss callback.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mItemClickListener != null) {
                        mItemClickListener.itemClick(position);
                    }
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }

                }
            });
        }
    }

    /**
     * Only valid after a showWindow call has built the adapter; before that the field is still
     * null.
     */
    public void notifyDataSetChanged() {
        accListAdapter.notifyDataSetChanged();
    }

    public void setOnListItemClickListener(OnListItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    private String userName;

    /**
     * 显示一个确认删除账号的提示框
     */
    public void showWarningDialog(Context context, final int id) {
        // The dialog is shown before its window content is set, so the custom layout takes the
        // place of the one the dialog sets up when shown.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.bp_public_dialog);

        TextView content = (TextView) window.findViewById(R.id.bp_dialog_content);
        TextView sureTv = (TextView) window.findViewById(R.id.bp_dialog_ensure);
        TextView cancelTv = (TextView) window.findViewById(R.id.bp_dialog_cancle);

        // id is a position in the stored list; if decrypting the stored name throws, the message
        // text is never set.
        userName = list.get(id).getUserName();
        try {
            userName = DES.decryptDES(userName);
            content.setText("您确认要删除本地账号：" + userName + "?");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 取消
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

                // No null check here because the delete button opens this dialog only when a
                // listener is set.
                mItemClickListener.deleteClick(id);

                // The popup closes only if deleteClick removed the last entry from this same list.
                if (list.size() < 1 && mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }

        });
    }

    class ViewHolder {
        TextView nameTv;
        TextView guestFlag;
        // 当前行对应的列表位置，视图复用时随之更新
        int position;
    }

    private class AccListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "bp_acc_list_item"), null);
                holder = new ViewHolder();
                holder.nameTv = (TextView) convertView.findViewById(MResource.findViewId(mContext, "tv_name"));
                holder.guestFlag = (TextView) convertView.findViewById(MResource.findViewId(mContext, "tv_guest_flag_string"));
                ImageView delBtn = (ImageView) convertView.findViewById(MResource.findViewId(mContext, "iv_delete"));

                // 移除账户的点击事件
                final ViewHolder rowHolder = holder;
                delBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mItemClickListener != null) {
                            showWarningDialog(mContext, rowHolder.position);
                        }
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.position = position;

            try {
                String account = list.get(position).getUserName();
                account = DES.decryptDES(account);
                holder.nameTv.setText(account);
                // The guest flag shows when the decrypted name matches the saved guest account or
                // BPCommonUtil.isTYGuestAccount accepts it; otherwise GONE removes it from the
                // layout. If decryption throws, the row's text and flag are left unchanged.
                if (account.equals(mGuestAcc) || BPCommonUtil.isTYGuestAccount(account)) {
                    holder.guestFlag.setVisibility(View.VISIBLE);
                } else {
                    holder.guestFlag.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }

    public interface OnPopWindowDismissClick {
        public void callback();
    }

    public interface OnListItemClickListener {
        // 列表项点击事件
        public void itemClick(int id);

        // 删除账户点击事件
        public void deleteClick(int id);
    }

}
