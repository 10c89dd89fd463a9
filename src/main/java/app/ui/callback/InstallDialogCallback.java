/*
 * Declares the calls an install dialog view must handle, beyond BaseCallback: showing or
 * dismissing the install and no-network dialogs, showing status text by string resource id,
 * running a progress bar, and switching install, network and cancel state.
 */
package app.ui.callback;

import app.ui.common.view.base.callback.BaseCallback;

/**
 * App安装弹窗回调
 */
public interface InstallDialogCallback extends BaseCallback {
    /**
     * 显示安装弹窗
     */
    void showInstallDialog();

    /**
     * 隐藏弹窗
     */
    void dismissDialog();

    /**
     * 显示无网弹窗
     */
    void showNoNetDialog();

    /**
     * 显示状态信息
     */
    void showStatusMessage(int strId);

    /**
     * 重试
     */
    void retryInstall();

    /**
     * 设置可否安装
     */
    void setInstallEnabled(boolean netAvailable);

    /**
     * 显示进度
     */
    void showProgress(int max);

    /**
     * 设置进度
     */
    void setProgress(int progress);

    /**
     * 隐藏进度条
     */
    void hideProgress();

    /**
     * 设置网络状态
     */
    void setNetworkAvailable(boolean netAvailable);

    /**
     * The flag sets whether the dialog may be cancelled.
     */
    void setCancelable(boolean enabled);
}
