/*
 * Checks that ResearchManager2, after init with the Robolectric application, keeps an added study
 * project under its code and hands back the very same ResearchConfig object when asked for that
 * code.
 */
package com.huawei.hiresearch.research;

import static org.junit.Assert.assertSame;

import com.huawei.hiresearch.research.config.ResearchConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResearchManager2Test {
    @Test
    public void addStudyProjectKeepsTheProjectForItsCode() {
        ResearchManager2.init(RuntimeEnvironment.getApplication());
        ResearchConfig config = new ResearchConfig("P1");
        ResearchManager2.getInstance().addStudyProject(config);
        assertSame(config, ResearchManager2.getInstance().getStudyProject("P1"));
    }
}
