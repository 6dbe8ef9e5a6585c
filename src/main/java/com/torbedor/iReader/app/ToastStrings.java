/*
 * Holds user-facing message strings as static final fields. Each is read from the string resources
 * through APP.getResources() when the class is first initialized. Values resolve once against the
 * Resources available at that moment, so they stay fixed afterwards, for example across a later
 * locale change. Initialization depends on APP already being able to return Resources when any
 * field is first touched.
 */
package com.torbedor.iReader.app;

import com.torbedor.iReader.R;

/**
 * 文字常量
 */
public class ToastStrings {
    /**
     * Message shown after a book is added to the bookshelf.
     */
    public static final String addBookshelfSucc = APP.getResources().getString(R.string.add_bookshelf_succ);

    /**
     * Backup and restore group: success and error results, waiting tips, and labels for local and
     * online backup or restore.
     */
    public static final String backupSuccess = APP.getResources().getString(R.string.backup_success);
    public static final String restoreSuccess = APP.getResources().getString(R.string.restore_success);
    public static final String backupError = APP.getResources().getString(R.string.backup_error);
    public static final String restoreError = APP.getResources().getString(R.string.restore_error);
    public static final String waitingBackup = APP.getResources().getString(R.string.waiting_backup);
    public static final String backupData = APP.getResources().getString(R.string.backup_data);
    public static final String onlineBackUp = APP.getResources().getString(R.string.online_back_up);
    public static final String waitingRestore = APP.getResources().getString(R.string.waiting_restore);
    public static final String onlineBackRestore = APP.getResources().getString(R.string.online_back_restore);

    /**
     * Subject and body texts, kept together as a pair under the zhifubao names.
     */
    public static final String zhifubaoSubject = APP.getResources().getString(R.string.zhifubao_subject);
    public static final String zhifubaoBody = APP.getResources().getString(R.string.zhifubao_body);

    /**
     * Progress text for chapter downloads and the network error tip.
     */
    public static final String chapDownloadIng = APP.getResources().getString(R.string.chap_download_ing);
    public static final String tipNetError = APP.getResources().getString(R.string.tip_net_error);

    /**
     * Fee information, purchase failure and general failure messages for downloads.
     */
    public static final String chapDownloadFeeInfor = APP.getResources().getString(R.string.chap_download_fee_infor);
    public static final String chapDownloadBuyFail = APP.getResources().getString(R.string.chap_download_buy_fail);
    public static final String downloadFail = APP.getResources().getString(R.string.download_fail);

    /**
     * Tips shown while opening, after a pack is accepted, and while processing.
     */
    public static final String openingTip = APP.getResources().getString(R.string.opening_tip);
    public static final String packAcceptSuccess = APP.getResources().getString(R.string.pack_accept_success);
    public static final String dealingTip = APP.getResources().getString(R.string.dealing_tip);

    /**
     * SMS login failure and success results, followed by the authorization success message.
     */
    public static final String smsLoginFail = APP.getResources().getString(R.string.sms_login_fail);
    public static final String smsLoginSucc = APP.getResources().getString(R.string.sms_login_succ);
    public static final String authorizeSuccess=APP.getResources().getString(R.string.authorize_sucess);
}
