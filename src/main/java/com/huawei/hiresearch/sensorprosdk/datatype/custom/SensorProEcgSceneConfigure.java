/*
 * Carries an ECG scene choice as a string code on top of SceneUniteCommand. setScene maps an enum
 * constant to its code and returns this for chaining. The constructor defaults to RUN_INSIDE's
 * code.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.custom;

import com.huawei.hiresearch.sensorprosdk.collect.command.SceneUniteCommand;

/**
 * 传感器设置ECG场景类型数据类
 */

public class SensorProEcgSceneConfigure extends SceneUniteCommand {
	private String scene;

	public static enum Scene {
		RUN_INSIDE("4000"),
		RUN_OUTSIDE("4100"),
		WALK_OUTSIDE("4200"),
		RIDE_OUTSIDE("4300"),
		RIDE_INSIDE("4400"),
		FREEDOM_EXERCISE("4500"),
		UP_FLOOR("4600"),
		WEAR_DETECT("4700");

		private final String value;

		Scene(String value) {
			this.value = value;
		}
	}

	public SensorProEcgSceneConfigure() {
		this.scene = Scene.RUN_INSIDE.value;
	}

	public SensorProEcgSceneConfigure setScene(Scene scene) {
		// Passing null throws NullPointerException when scene.value is read.
		this.scene = scene.value;
		return this;
	}

	public String getScene() {
		return scene;
	}

	@Override
	public String toString() {
		return "SensorProEcgSceneConfigure{" + "scene='" + scene + '\'' + '}';
	}
}
