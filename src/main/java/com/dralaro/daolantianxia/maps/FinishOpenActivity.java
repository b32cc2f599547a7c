package com.dralaro.daolantianxia.maps;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class FinishOpenActivity {

    // 取得当前应用程序的一个实例
    private static FinishOpenActivity finishOpenActivity;

    // 单例模式，仅有一个实例
    private FinishOpenActivity() {

    }

    /**
     * Activities are only ever added to this list, weakly, so destroyed ones can be collected.
     */
    private List<WeakReference<Activity>> activityList = new LinkedList<WeakReference<Activity>>();



    // 单例模式包含两层的简单理解:
    // 首先，在生成实例对象的时候，进行判断是否存在，而不是new操作时进行判断
    // 然后，用static修饰单例的实例类，进一步避免其他类创建其他的实例
    public static FinishOpenActivity getFinishOpenActivity() {
        if (finishOpenActivity == null) {
            finishOpenActivity = new FinishOpenActivity();
        }
        return finishOpenActivity;
    }

    // 添加Activity
    public void addActivity(Activity activity) {
        activityList.add(new WeakReference<Activity>(activity));
    }

    // 遍历所有Activity并finish
    public void exitActivity() {
        for (WeakReference<Activity> ref : activityList) {
            Activity activity = ref.get();
            // Activities that are already collected or finishing are skipped, so finish() is
            // called at most once from here.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
