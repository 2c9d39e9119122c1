/*
 * A minimal MyBaseActivity subclass that loads its test layout through init and overrides two
 * hooks only to call their defaults.
 */
package com.qk.qingka;

import android.os.Bundle;

public class TestActivity extends MyBaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        init(R.layout.activity_test);
    }

    @Override
    public void initListener()
    {
        super.initListener();
    }

    @Override
    protected void initExtra()
    {
        super.initExtra();
    }
}
