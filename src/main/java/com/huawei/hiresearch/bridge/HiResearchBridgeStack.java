package com.huawei.hiresearch.bridge;

/**
 * Base of an app's start-up class that sets up the HiResearch SDKs.
 */
public class HiResearchBridgeStack {
}
