/*
 * Pairs one dialog config with one of its conditions and two int ranks for risk type and risk
 * level. All four are set once in the constructor and exposed both as public final fields and
 * through getters. The config and condition objects themselves stay mutable.
 */
package com.heytap.cdo.security.domain;

public class InstallerDialogMatch {
	public final InstallerDialogConfigDto config;
	public final InstallerDialogConditionDto condition;
	/**
	 * The ranks are only stored and returned; this class never compares them, so what a higher or
	 * lower rank means is decided by the code that builds matches.
	 */
	public final int riskTypeRank;
	public final int riskLevelRank;
	public InstallerDialogMatch(InstallerDialogConfigDto config, InstallerDialogConditionDto condition, int riskTypeRank, int riskLevelRank) {
		this.config = config;
		this.condition = condition;
		this.riskTypeRank = riskTypeRank;
		this.riskLevelRank = riskLevelRank;
	}

	public InstallerDialogConditionDto getCondition() {
		return condition;
	}

	public InstallerDialogConfigDto getConfig() {
		return config;
	}

	public int getRiskLevelRank() {
		return riskLevelRank;
	}

	public int getRiskTypeRank() {
		return riskTypeRank;
	}

	@Override
	public String toString() {
		// config and condition print through Object's toString, since neither class overrides it,
		// so each appears as class name and hash. A null field appears as null.
		return "InstallerDialogMatch{" +
				"config=" + config +
				", condition=" + condition +
				", riskTypeRank=" + riskTypeRank +
				", riskLevelRank=" + riskLevelRank +
				'}';
	}
}
