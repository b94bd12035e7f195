/*
 * Sets up the xUtils framework and the app-wide logger once per process start, then logs device
 * facts through that logger; getAppInfo reports the package's identity on request.
 */
package com.syremex;

import android.app.Application;

import com.syremex.utils.DeviceUtil;
import com.syremex.utils.LogConfiguration;
import com.syremex.utils.LogUtil;

import org.xutils.x;

public class FCBApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // xUtils is initialised with the Application before any of its helpers are used elsewhere;
        // debug mode is switched off.
        x.Ext.init(this);
        x.Ext.setDebug(false);
        LogConfiguration logConfiguration = new LogConfiguration.Builder()
                .logTag("FCBFCB")//设置全局标签
                .isShowLog(false)//设置日志开关
                .builder();
        // The LogUtil calls below depend on this init, which uses the tag and show-log switch
        // built above.
        LogUtil.init(logConfiguration);
        LogUtil.e(DeviceUtil.getDeviceSize(getApplicationContext()).x + "---" + DeviceUtil.getDeviceSize(getApplicationContext()).y);
        LogUtil.e(DeviceUtil.getDeviceId(getApplicationContext()));
        LogUtil.e(DeviceUtil.getVersionName(getApplicationContext()));
        LogUtil.e(DeviceUtil.getVersion() + "");
        LogUtil.e(DeviceUtil.getTelBrandAndModel());
    }

    /**
     * Joins package name, versionName and versionCode with three and two spaces, e.g. "com.syremex
     * 1.0  1"; any exception while reading package info gives null.
     */
    public String getAppInfo() {
        try {
            String pkName = this.getPackageName();
            String versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
            int versionCode = this.getPackageManager().getPackageInfo(pkName, 0).versionCode;
            return pkName + "   " + versionName + "  " + versionCode;
        } catch (Exception e) {
        }
        return null;
    }
}
