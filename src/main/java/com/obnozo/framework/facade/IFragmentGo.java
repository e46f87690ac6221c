/*
 * ARouter provider that reports through isCanGo whether it can navigate and shows a fragment in
 * the container with the given view id, using the FragmentManager it is given.
 */
package com.obnozo.framework.facade;

import androidx.annotation.IdRes;
import androidx.fragment.app.FragmentManager;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface IFragmentGo extends IProvider{

    boolean isCanGo();
    void goFragment(FragmentManager fm, @IdRes int id);
}
