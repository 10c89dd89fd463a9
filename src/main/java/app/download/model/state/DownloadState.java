/*
 * Holds process-wide download state: one eagerly created instance keeps the current UserInfo and
 * an explicit download URL. Each getter forwards to UserInfo and returns a fixed default when none
 * is set: "" for strings, 0 for numbers, false for the play-count check, the Android ID for the
 * account, and 2.4 for the disk ratio.
 */
package app.download.model.state;

import android.text.TextUtils;

import app.common.tools.util.LogUtil;
import app.common.tools.util.TextUtil;
import platform.device.info.DeviceInfo;

import com.alibaba.fastjson.JSON;
import com.micro.cloud.game.mvp.model.entity.UserInfo;

public class DownloadState
{
    /**
     * Set by setDownloadUrl; when it is non-empty it overrides every UserInfo URL in
     * getDownloadUrl.
     */
    public String downloadUrl;

    public UserInfo userInfo;

    public String getToken() {
        if(userInfo == null){
            return  "";
        }
        else{
           return userInfo.getToken();

        }
    }

    public String getBid() {
        if(userInfo == null){
            return  "";
        }
        else{
            return userInfo.getBid();

        }
    }

    public long getPlayRemainTime() {
        if(userInfo == null){
            return  0;
        }
        else{
            return userInfo.getPlayRemainTime();

        }
    }

    public String getUserAccount(){
        // An empty account is treated like a missing UserInfo.
        if(userInfo == null || TextUtil.isEmpty(userInfo.getAccount())){
            return DeviceInfo.getAndroidId();
        }
        else{
            return userInfo.getAccount();
        }
    }

    public String getDownloadUrl1() {
        if(userInfo == null){
            return  "";
        }
        else{
            return userInfo.getDownloadUrl1();

        }
    }

    public String getDownloadUrl2() {
        if(userInfo == null){
            return  "";
        }
        else{
            return userInfo.getDownloadUrl2();

        }
    }

    public int getDownloadShowInterval() {
        if(userInfo == null){
            return  0;
        }
        else{
            return userInfo.getDownloadShowInterval();

        }
    }

    public long getAppSize() {
        if(userInfo == null){
            return  0;
        }
        else{
            return userInfo.getAppSize();

        }
    }

    /**
     * The ratio is parsed from the UserInfo string: "3" gives 3.0, while an empty or unparsable
     * value such as "abc" keeps 2.4. DownloadModel multiplies the app size by it when checking
     * free space.
     */
    public double getMagnification() {

        if(userInfo == null){
            return  2.4;
        }

        String magnification = userInfo.getMagnification();

        double size = 2.4;
        if (!TextUtils.isEmpty(magnification)){
            try {
                 double value = Double.parseDouble(magnification);
                LogUtil.print("--magnification: " + value);
                size = value;
            } catch (Exception e) {
                // keep the default ratio
            }
        }
        return size;

    }

    public boolean hasRemainingPlayCount() {
        if (userInfo == null) {
            return false;
        } else {
            // The count must be strictly above zero, so a count of 0 returns false.
            return userInfo.getPlayRemainCount() > 0;
        }
    }

    /**
     * The field set by setDownloadUrl wins. Otherwise the UserInfo URL is used, or downloadUrl1
     * when it is empty, and "" is returned when there is no UserInfo.
     */
    public String getDownloadUrl() {
        if (TextUtil.isEmpty(downloadUrl)){
            if(userInfo == null){
                return  "";
            }
            else{
                LogUtil.print("--getDownloadUrl:" + userInfo.getDownloadUrl());
                // Example: with no explicit URL, an empty UserInfo URL and downloadUrl1 set to A,
                // A is returned.
                return TextUtil.isEmpty(userInfo.getDownloadUrl()) ? getDownloadUrl1() :  userInfo.getDownloadUrl();
            }
        }
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;

        if (this.userInfo != null){
            // The URL is mirrored into UserInfo. setUserInfo then receives the same object, so its
            // only added effect is the log line with the updated JSON.
            this.userInfo.setDownloadUrl(downloadUrl);
            setUserInfo(this.userInfo);
        }
    }

    /* save this as singleton object */
    public static final DownloadState INSTANCE = new DownloadState();


    /**
     * Every caller gets the same eagerly created instance.
     */
    public static DownloadState getInstance() {
        return INSTANCE;
    }

    /**
     * The reference is replaced, with no copy made here, and the object is logged as JSON.
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        LogUtil.print("--setUserInfo=" + JSON.toJSONString(this.userInfo));
    }
}
