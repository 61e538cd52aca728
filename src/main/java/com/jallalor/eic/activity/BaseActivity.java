package com.jallalor.eic.activity;

import android.support.v4.app.FragmentActivity;

/**
 * The common superclass of the app's screens. It sets no content: each screen asks for no title
 * after super.onCreate and then sets its own layout.
 */
public class BaseActivity extends FragmentActivity {
}
