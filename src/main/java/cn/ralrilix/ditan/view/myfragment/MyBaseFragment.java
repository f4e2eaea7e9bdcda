/*
 * Base fragment that calls the subclass's fetchData each time its view is created, after the
 * superclass setup.
 */
package cn.ralrilix.ditan.view.myfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 首页列表fragment的基类: 视图建好后取一次数据
 */
public abstract class MyBaseFragment extends Fragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fetchData();
    }

    public abstract void fetchData();
}
