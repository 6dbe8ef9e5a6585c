/*
 * Lets a developer pick the server environment, release channel, inner version, custom host and
 * topic mode. It shows values held in DgConfigPresenter fields and EnvConfig.topicType. Radio
 * choices write urlType and topicType straight into the presenter. Commit passes the four text
 * fields to saveConfig and reset calls resetConfig, and both then finish. bindViews must run
 * before refreshState, because refreshState reads the bound views and, by checking radio buttons,
 * fires onCheckedChanged through the listeners that bindViews registers.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.EnvConfig;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.DgConfigPresenter;

/**
 * 开发者定制配置页面
 */
public class DgConfigFragment extends BaseFragment<DgConfigPresenter> implements OnClickListener,
        OnCheckedChangeListener {

    private TextView mCurrentUrlType;
    private TextView mCurrentPhp;
    private TextView mCurrentInfo;
    private View mResetCommit;
    private View mCommit;
    /**
     * While this tip is visible, the extra sections stay hidden. Once it is GONE the screen counts
     * as expanded, and onCheckedChanged tests exactly that to decide whether to show mCustomHost.
     */
    private View mMoreConfigTip;
    private RadioButton mHuiDu;
    private RadioButton mSimulate;
    private RadioButton mFormal;
    private View mSimulateConfiture;// 模拟环境配置页面
    private EditText mSimulateConfigure;// 模拟环境配置
    private View mChannelConfigure;// 发行渠道配置
    private EditText mChannelConfigureEdit;
    private View mInnerVersionConfigure;// 发行内部版本号
    private EditText mInnerVersionEdit;
    private View mCustomHost;
    private EditText mCustomHostEdit;
    private View mCheckTopicLayout;
    private RadioButton mClearTopic;
    private RadioButton mFormalTopic;

    /**
     * Setting the presenter in the constructor makes mPresenter available to every lifecycle
     * callback, including refreshState in onViewCreated.
     */
    public DgConfigFragment() {
        setPresenter(new DgConfigPresenter(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_dgconfig, null);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        refreshState();
    }

    /**
     * 组装toolbar
     */
    @Override
    public void assembleToolbar() {
        mToolbar.setTitle("DG环境配置");
    }

    private void bindViews() {

        mCurrentUrlType = (TextView) findViewById(R.id.current_urltype);
        mCurrentPhp = (TextView) findViewById(R.id.current_php_base);
        // Paint.setFlags replaces the whole flag set instead of adding to it, so this text's paint
        // keeps only DITHER_FLAG.
        mCurrentPhp.getPaint().setFlags(Paint.DITHER_FLAG);
        mCurrentInfo = (TextView) findViewById(R.id.current_info);

        mMoreConfigTip = findViewById(R.id.more_config_tip);
        mResetCommit = findViewById(R.id.reset_commit);
        mCommit = findViewById(R.id.dg_commit);
        mCommit.setOnClickListener(this);
        mMoreConfigTip.setOnClickListener(this);
        mResetCommit.setOnClickListener(this);

        // Both radio groups feed the same onCheckedChanged, which tells them apart by the id of
        // the checked button.
        RadioGroup mSwitchGroup = (RadioGroup) findViewById(R.id.switch_group);
        mHuiDu = (RadioButton) findViewById(R.id.switch_huidu);
        mSimulate = (RadioButton) findViewById(R.id.switch_simulate);
        mFormal = (RadioButton) findViewById(R.id.switch_formal);
        mSwitchGroup.setOnCheckedChangeListener(this);

        mSimulateConfiture = findViewById(R.id.simulate_confiture_layout);
        mSimulateConfigure = (EditText) findViewById(R.id.simulate_configure_edit);

        mChannelConfigure = findViewById(R.id.channel_confiture);
        mChannelConfigureEdit = (EditText) findViewById(R.id.channnel_configure_edit);

        mInnerVersionConfigure = findViewById(R.id.inner_version_config);
        mInnerVersionEdit = (EditText) findViewById(R.id.inner_version_edit);

        mCustomHost = findViewById(R.id.custom_host);
        mCustomHostEdit = (EditText) findViewById(R.id.custom_host_edit);

        // 话题讨论
        mCheckTopicLayout = findViewById(R.id.check_topic_layout);
        mClearTopic = (RadioButton) findViewById(R.id.check_topic_debug);
        mFormalTopic = (RadioButton) findViewById(R.id.check_topic_fomal);
        RadioGroup mTopicGroun = (RadioGroup) findViewById(R.id.check_topic_group);
        mTopicGroun.setOnCheckedChangeListener(this);
    }

    private void refreshState() {
        // An empty or null phpBase hides the line entirely instead of showing blank text.
        if (TextUtils.isEmpty(mPresenter.phpBase)) {
            mCurrentPhp.setVisibility(View.GONE);
        } else {
            mCurrentPhp.setText(mPresenter.phpBase);
        }

        mCurrentInfo.setText("渠道：" + mPresenter.channel + "，内部版本号：" + mPresenter.innerVersion);
        // The name is looked up before the switch so that case 2 can append the simulate channel
        // number to it; with urlType 2 and simulateChannel 7, the line ends in the channel label
        // followed by 7.
        String phpUrl = mPresenter.urlTypeNames.get(mPresenter.urlType);

        // 1: 灰度, 2: 模拟, 3: 正式
        switch (mPresenter.urlType) {
            // Checking a button here fires onCheckedChanged, which writes the same urlType back
            // and sets the simulate layout's visibility to match.
            case 1:
                mHuiDu.setChecked(true);
                break;
            case 2:
                mSimulate.setChecked(true);
                phpUrl = phpUrl + "，通道号：" + mPresenter.simulateChannel;
                break;
            case 3:
                mFormal.setChecked(true);
                break;
            // Any other urlType checks no button, so onCheckedChanged does not run and every
            // section keeps its current visibility.
            default:
                break;
        }
        mCurrentUrlType.setText(phpUrl);

        // The starting topic comes from EnvConfig.topicType, but the onCheckedChanged call that
        // follows stores it in mPresenter.topicType. For values 1 or 3 the presenter therefore
        // starts with the EnvConfig value.
        switch (EnvConfig.topicType) {
            case 1:
                mClearTopic.setChecked(true);
                break;
            case 3:
                mFormalTopic.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * 环境状态设置
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The presenter fields change as soon as a button is checked, before either commit or
        // reset.
        switch (checkedId) {
            case R.id.switch_huidu:
                mPresenter.urlType = 1;
                mSimulateConfiture.setVisibility(View.GONE);
                // For types 1 and 2, the custom host row appears only after the extra sections
                // have been expanded.
                if (mMoreConfigTip.getVisibility() == View.GONE) {
                    mCustomHost.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.switch_simulate:
                mPresenter.urlType = 2;
                mSimulateConfiture.setVisibility(View.VISIBLE);
                if (mMoreConfigTip.getVisibility() == View.GONE) {
                    mCustomHost.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.switch_formal:
                mPresenter.urlType = 3;
                mSimulateConfiture.setVisibility(View.GONE);
                // Type 3 always hides the custom host row. Once the tip is gone it cannot be
                // expanded again, so only switching back to type 1 or 2 brings the row back.
                mCustomHost.setVisibility(View.GONE);
                break;
            // 验证话题
            case R.id.check_topic_debug:
                mPresenter.topicType = 1;
                break;
            case R.id.check_topic_fomal:
                mPresenter.topicType = 3;
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mCommit) {
            // All four fields are read in the order simulate, channel, inner version, custom host,
            // even while their sections are still hidden.
            mPresenter.saveConfig(mSimulateConfigure.getText().toString(), mChannelConfigureEdit.getText().toString(), mInnerVersionEdit.getText().toString(), mCustomHostEdit.getText().toString());
            finish();
        } else if (v == mResetCommit) {
            mPresenter.resetConfig();
            finish();
        } else if (v == mMoreConfigTip) {
            // Expanding works one way only: the tip is gone for this screen and the four sections
            // appear, the custom host row too even when type 3 is selected.
            mMoreConfigTip.setVisibility(View.GONE);
            mChannelConfigure.setVisibility(View.VISIBLE);
            mInnerVersionConfigure.setVisibility(View.VISIBLE);
            mCustomHost.setVisibility(View.VISIBLE);
            mCheckTopicLayout.setVisibility(View.VISIBLE);
        }
    }
}
