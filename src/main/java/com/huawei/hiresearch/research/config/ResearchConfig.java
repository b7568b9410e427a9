/*
 * Immutable per-project settings; the project code is the key ResearchManager2 stores the config
 * under.
 */
package com.huawei.hiresearch.research.config;

import lombok.Getter;

/**
 * Settings of one research project.
 */
@Getter
public class ResearchConfig {
    private final String projectCode;

    public ResearchConfig(String projectCode) {
        this.projectCode = projectCode;
    }
}
