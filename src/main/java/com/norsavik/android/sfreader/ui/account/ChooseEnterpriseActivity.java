/*
 * Lets the user pick one enterprise and switch to it. After a fresh sign-in the list comes in the
 * intent. For a saved account, a temporary token is stored first and the presenter then fills the
 * list through updateData. The checkbox listener tracks the choice, and confirm switches the user
 * to the chosen enterprise's token and opens the main screen.
 */
package com.norsavik.android.sfreader.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.model.bean.EnterpriseBean;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.BaseActivity;
import com.norsavik.android.sfreader.ui.ZQMainActivity;
import com.norsavik.android.sfreader.ui.setting.ChooseEnterpriseAdapter;
import com.norsavik.android.sfreader.ui.setting.GuidePresenter;

import java.util.ArrayList;

/**
 * 选择企业：账号属于多个企业时，选定一个后以该企业登录
 */
public class ChooseEnterpriseActivity extends BaseActivity<GuidePresenter> implements ChooseEnterpriseContract.View {

    private ChooseEnterpriseAdapter adapter;
    /**
     * The enterprise checked last; it is null until one is picked and again after each list
     * refresh.
     */
    private EnterpriseBean selected;

    /**
     * 登录后取得的企业列表
     */
    public static void start(Context context, ArrayList<EnterpriseBean> list) {
        Intent intent = new Intent(context, ChooseEnterpriseActivity.class);
        // The list is passed as a Serializable extra, so EnterpriseBean must be Serializable.
        intent.putExtra("enterprise_list", list);
        context.startActivity(intent);
    }

    /**
     * 已保存的账号：以其 token 重新取企业列表
     */
    public static void start(Context context, String token) {
        Intent intent = new Intent(context, ChooseEnterpriseActivity.class);
        intent.putExtra("temp_token", token);
        context.startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_enterprise);
        initToolBar(R.string.choose_enterprise_title);
        ArrayList<EnterpriseBean> list = (ArrayList<EnterpriseBean>) getIntent().getSerializableExtra("enterprise_list");
        // The token entry passes no list, so the adapter starts empty until updateData fills it.
        adapter = new ChooseEnterpriseAdapter(this, R.layout.item_choose_enterprise,
                list == null ? new ArrayList<>() : list);
        adapter.setCheckboxListener((enterprise, position) -> {
            selected = enterprise;
            // lastItem records the checked row for the adapter, and notifyDataSetChanged redraws
            // the rows.
            adapter.lastItem = position;
            adapter.notifyDataSetChanged();
        });
        ((ListView) findViewById(R.id.enterprise_list_view)).setAdapter(adapter);
        findViewById(R.id.enterprise_confirm_btn).setOnClickListener(v -> confirm());
        String token = getIntent().getStringExtra("temp_token");
        if (token != null) {
            // The token is stored in UserManager before getEnterprises is called.
            UserManager.getInstance().setTempToken(token);
            presenter.getEnterprises();
        }
    }

    private void confirm() {
        if (selected == null) {
            showToast(R.string.choose_enterprise_none);
            return;
        }
        // The temporary token is cleared before changeUser switches to the enterprise's token,
        // which keeps the saved phone number.
        UserManager.getInstance().setTempToken("");
        UserManager.getInstance().changeUser(1, selected.getEnterpriseToken(),
                UserManager.getInstance().getPhoneNumber(), selected.getId(), selected.getName(), true);
        showToast(R.string.account_change_success);
        ZQMainActivity.start(this);
        finish();
    }

    @Override
    public void updateData(ArrayList<EnterpriseBean> list) {
        // Resets the choice so that an enterprise from the previous list cannot be confirmed.
        selected = null;
        adapter.lastItem = -1;
        adapter.clear();
        adapter.addAll(list);
    }

    @Override
    public void setPresenter() {
        presenter = new GuidePresenter(this);
    }
}
