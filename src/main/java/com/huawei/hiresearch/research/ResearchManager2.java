/*
 * Holds the app's research projects in a map keyed by project code. init must run before
 * getInstance, and each init starts over with an empty map, dropping every project added before.
 * The context passed to init is not used.
 */
package com.huawei.hiresearch.research;

import android.content.Context;

import com.huawei.hiresearch.common.log.Logger;
import com.huawei.hiresearch.research.config.ResearchConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the research projects the app takes part in, by project code.
 */
public class ResearchManager2 {
    private static final String TAG = ResearchManager2.class.getSimpleName();

    private static ResearchManager2 instance;

    /**
     * A concurrent map for adds and lookups from any thread; a null project code on put or get
     * throws NullPointerException.
     */
    private final Map<String, ResearchConfig> projects = new ConcurrentHashMap<>();

    private ResearchManager2() {
    }

    /**
     * Creates the manager; each call replaces the one before.
     *
     * @param context app context
     */
    public static void init(Context context) {
        instance = new ResearchManager2();
    }

    /**
     * @return the manager
     * @throws IllegalStateException if {@link #init(Context)} is not called beforehand
     */
    public static ResearchManager2 getInstance() {
        if (instance == null) {
            throw new IllegalStateException("HiResearch ResearchManager2 has not been initialized. Call init(Context)");
        }
        return instance;
    }

    /**
     * Adds a project, replacing one with the same code.
     */
    public void addStudyProject(ResearchConfig researchConfig) {
        projects.put(researchConfig.getProjectCode(), researchConfig);
        Logger.i(TAG, "addStudyProject", "project " + researchConfig.getProjectCode());
    }

    /**
     * @param projectCode code of a project
     * @return its config, or null if not added
     */
    public ResearchConfig getStudyProject(String projectCode) {
        // Returns null for a code that was never added or was dropped by a later init.
        return projects.get(projectCode);
    }
}
