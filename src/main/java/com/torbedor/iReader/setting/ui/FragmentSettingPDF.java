package com.torbedor.iReader.setting.ui;

/**
 * 阅读设置（PDF）：PDF 用阅读配置的同一组开关
 */
public class FragmentSettingPDF extends ActivityReaderSetting.ReaderSettingFragment {
}
