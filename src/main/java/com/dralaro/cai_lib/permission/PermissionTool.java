package com.dralaro.cai_lib.permission;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionTool {

    /**
     * 判断是否申请了ACCESS_COARSE_LOCATION等权限
     * @param ct context
     * @param permission 例如传入 Manifest.permission.ACCESS_COARSE_LOCATION
     * @return PackageManager.PERMISSION_GRANTED 或 PackageManager.PERMISSION_DENIED
     */
    public static int checkSelfPermission(Context ct,String permission){
        // Checks by this app's package name through PackageManager, so any Context works.
        PackageManager pm = ct.getPackageManager();
        return pm.checkPermission(permission,ct.getPackageName());
    }
}
