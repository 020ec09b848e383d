/*
 * Adapts a list of enterprises into rows with a name and a radio button, and reports a user's
 * choice through OnItemCheckListener. Which row appears checked depends only on lastItem compared
 * with each row's position, and the mBinding flag separates programmatic check changes made while
 * binding from real user taps.
 */
package com.norsavik.android.sfreader.ui.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norsavik.android.core.model.bean.EnterpriseBean;
import com.norsavik.android.reader.R;
import com.pelrotra.sfreader.ui.adapter.BaseListArrayAdapter;
import com.pelrotra.sfreader.ui.adapter.ViewHolder;

import java.util.List;

public class ChooseEnterpriseAdapter extends BaseListArrayAdapter<EnterpriseBean> {

    /**
     * -1 means no row is checked; nothing in this class changes it after construction, so the
     * checked row moves only when lastItem is assigned from outside and the rows are bound again.
     */
    public int lastItem = -1;
    private OnItemCheckListener checkListener;

    public ChooseEnterpriseAdapter(Context context, int resource, List<EnterpriseBean> data) {
        super(context, resource, data);
    }

    /**
     * Must be set before any user tap, since onCheckedChanged calls checkListener without a null
     * check.
     */
    public void setCheckboxListener(OnItemCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    @Override
    protected ViewHolder view2Holder(View convertView) {
        return new InnerViewHolder(convertView);
    }

    @Override
    protected void bindView(ViewHolder holder, EnterpriseBean data) {
        ((InnerViewHolder) holder).initData(data);
    }

    public class InnerViewHolder extends ViewHolder {

        private final TextView mText;

        private final RadioButton mRadioButton;

        /**
         * True only while initData sets the checked state itself.
         */
        private boolean mBinding;

        public InnerViewHolder(View view) {
            mText = (TextView) get(view, R.id.enterprise_name_tv);
            mRadioButton = (RadioButton) get(view, R.id.enterprise_item_cb);
        }

        public void initData(final EnterpriseBean data) {
            if (!TextUtils.isEmpty(data.getName())) {
                mText.setText(data.getName());
            } else {
                mText.setText("");
            }
            // The row position stored in the tag is read back in the listener and passed to
            // onItemCheck.
            mRadioButton.setTag(getCurrentPosition());
            // This listener is installed before setChecked below. The mBinding flag keeps that
            // setChecked from reporting onItemCheck.
            mRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    int tag = (int) compoundButton.getTag();
                    // Only a change to checked is reported; unchecking a row is ignored.
                    if (b && !mBinding) {
                        checkListener.onItemCheck(data,tag);
                    }
                }
            });

            mBinding = true;
            // The selected row also gets the checkbox highlight color on its name; every other row
            // gets the plain text color.
            if (lastItem == getCurrentPosition()) {
                mRadioButton.setChecked(true);
                mText.setTextColor(mContext.getResources().getColor(R.color.common_bg_checkbox));
            } else {
                mRadioButton.setChecked(false);
                mText.setTextColor(mContext.getResources().getColor(R.color.color_333333));
            }
            mBinding = false;
        }
    }

    public interface OnItemCheckListener {
        void onItemCheck(EnterpriseBean enterpriseBean, int position);
    }
}
