package com.drarolia.config;

/**
 * Resolved feature flags from {@link DraroLiaConfig}. Use these instead of reading config directly
 * so the flag semantics stay in one place.
 */
public final class DraroLiaFeatures {
	private DraroLiaFeatures() {
	}

	public static boolean isDimensionEnabled() {
		return DraroLiaConfig.DIMENSION_ENABLED.get();
	}

	public static boolean isPlotCommandEnabled() {
		return DraroLiaConfig.PLOT_COMMAND_ENABLED.get();
	}

	public static String velocityTargetServer() {
		String raw = DraroLiaConfig.VELOCITY_TARGET_SERVER.get();
		// Null and surrounding whitespace are collapsed, so a name of only spaces behaves like an
		// empty one and disables transfer.
		return raw == null ? "" : raw.trim();
	}

	public static boolean hasVelocityTarget() {
		return !velocityTargetServer().isEmpty();
	}

	/** Plot command should transfer via Velocity (hub backend with dimension disabled). */
	public static boolean shouldVelocityTransferOnPlot() {
		// Never true while the local dimension is enabled, even if a target is set.
		return isPlotCommandEnabled() && !isDimensionEnabled() && hasVelocityTarget();
	}

	/**
	 * Dedicated backend: force players not already in the build dimension into it.
	 * Only applies when the local dimension is enabled.
	 */
	public static boolean shouldForceThisDimension() {
		// force_this_dimension has no effect on its own when dimension_enabled is false.
		return isDimensionEnabled() && DraroLiaConfig.FORCE_THIS_DIMENSION.get();
	}

	/** Velocity exit target when force-this-dimension is on; empty string disables proxy and uses local {@code [spawn]}. */
	public static String forceExitVelocityServer() {
		String raw = DraroLiaConfig.FORCE_EXIT_VELOCITY_SERVER.get();
		return raw == null ? "" : raw.trim();
	}

	/** Leave-build-to-spawn without a local spawn world: use {@link #forceExitVelocityServer()} on the proxy. */
	public static boolean shouldVelocityExitOnLeave() {
		// Through shouldForceThisDimension, this also requires dimension_enabled to be true.
		return shouldForceThisDimension() && !forceExitVelocityServer().isEmpty();
	}
}
