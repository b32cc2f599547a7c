/*
 * Lets callers set a list's empty view either through a public setter or an internal one.
 */
package com.dralaro.cai_lib.views.pulltorefresh.internal;

import android.view.View;

/**
 * 
 * 类描述：调用ListView中的setEmptyView()方法，从而使用户之间调用listview
 * 
 */
public interface EmptyViewMethodAccessor {

    public void setEmptyViewInternal(View emptyView);
    public void setEmptyView(View emptyView);

}
