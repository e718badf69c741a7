package com.mirarel.app;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfraTest {
    @Test
    public void starts() {
        Robolectric.buildActivity(FragmentActivity.class).setup();
        assertEquals("Qimopei", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
