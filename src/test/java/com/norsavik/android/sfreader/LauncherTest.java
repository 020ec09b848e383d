package com.norsavik.android.sfreader;

import android.app.Activity;
import android.content.Intent;

import com.norsavik.android.core.CoreApplication;
import com.norsavik.android.sfreader.ui.ZQStubActivity;
import com.norsavik.android.sfreader.ui.setting.SplashActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

/** The start: Android creates the manifest's application, then opens its launcher, which routes to the splash. */
public class LauncherTest extends ShellTestBase {

    @Test
    public void theLauncherFromTheManifestOpensTheSplashScreen() throws Exception {
        assertSame(app, CoreApplication.getInstance());
        assertSame(app, ZHDJApplication.getInstance());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ZQStubActivity.class.getName(), launch.getComponent().getClassName());

        Activity stub = open(launch);
        SplashActivity splash = next(stub);
        assertNotNull(splash.findViewById(R.id.splash_bg_view));
    }
}
