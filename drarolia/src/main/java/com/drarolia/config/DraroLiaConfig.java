/*
 * Declares the mod's server configuration schema as a NeoForge ModConfigSpec. One shared builder
 * collects every value, and static blocks between groups of fields push and pop the TOML sections:
 * grid, heights, performance, editing, admin, feature, restrictions and spawn. Java runs static
 * initializers and static blocks top to bottom, so each value lands in the section pushed most
 * recently, and the spec is built only after the last pop. Each public field is a handle whose
 * get() returns the loaded value, and DraroLiaFeatures reads the feature and exit settings through
 * these handles.
 */
package com.drarolia.config;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * A static-only holder: all state lives in class-initialization order, so moving a field across a
 * push or pop block moves its key into a different section.
 */
public final class DraroLiaConfig {
	/**
	 * The private constructor blocks instantiation; callers use only the static handles.
	 */
	private DraroLiaConfig() {
	}

	/**
	 * Shared by every definition below; its current push depth decides each key's full path, e.g.
	 * grid.plot_chunk_size.
	 */
	public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

	static {
		// Opens the first section; every push here is matched by a pop in the next static block,
		// keeping the builder at root before build().
		BUILDER.push("grid");
	}

	/**
	 * Chunk units: with the defaults a plot is 5 × 16 = 80 blocks wide and deep.
	 */
	public static final ModConfigSpec.IntValue PLOT_CHUNK_SIZE = BUILDER
			.comment("Width/depth of each plot in chunk units (northwest-aligned).")
			.defineInRange("plot_chunk_size", 5, 1, 32);

	/**
	 * Zero is allowed, letting plots sit edge to edge; the default of 1 leaves a 16-block strip.
	 */
	public static final ModConfigSpec.IntValue GAP_CHUNK_SIZE = BUILDER
			.comment("Air/strip gap between plots in chunk units.")
			.defineInRange("gap_chunk_size", 1, 0, 8);

	/**
	 * Together with prebuild_rows the defaults describe a 5 × 5 grid of 25 plots.
	 */
	public static final ModConfigSpec.IntValue PLOTS_PER_ROW = BUILDER
			.comment("Plots along +X before advancing +Z.")
			.defineInRange("plots_per_row", 5, 1, 256);

	public static final ModConfigSpec.IntValue PREBUILD_ROWS = BUILDER
			.comment("Number of plot rows along +Z.")
			.defineInRange("prebuild_rows", 5, 1, 256);

	static {
		// Closes grid before opening heights, so the next keys are heights.bedrock_y and so on.
		BUILDER.pop();
		BUILDER.push("heights");
	}

	/**
	 * The bounds passed to defineInRange are inclusive, here -64 to 320.
	 */
	public static final ModConfigSpec.IntValue BEDROCK_Y = BUILDER
			.comment("Single bedrock layer under each plot column (inter-plot gaps are air only—no bedrock slab there).",
					"Together with floor_top_y this forms a 5-block stack: one bedrock + four floor layers (default 55–59).")
			.defineInRange("bedrock_y", 55, -64, 320);

	/**
	 * The two height ranges are checked separately, so the four-layer relation to bedrock_y comes
	 * only from the defaults (55 + 4 = 59).
	 */
	public static final ModConfigSpec.IntValue FLOOR_TOP_Y = BUILDER
			.comment("Top Y (inclusive) of the floor slab stack above bedrock_y — typically bedrock_y + 4 for four floor layers.")
			.defineInRange("floor_top_y", 59, -64, 320);

	/**
	 * This value has no comment string, so the generated file shows only the key and its range.
	 */
	public static final ModConfigSpec.IntValue TELEPORT_Y = BUILDER
			.defineInRange("teleport_y", 63, -64, 320);

	/**
	 * Its upper bound is 319 rather than the 320 used by the other Y values.
	 */
	public static final ModConfigSpec.IntValue BUILD_MAX_Y = BUILDER
			.comment("Top Y (inclusive) for non-air block writes in the build dimension. Must cover the full dimension slice for tall structures",
					"(Create, Create Aeronautics / Sable sub-levels, etc.); otherwise assembly can fail and Sable may remove sub-levels with \"extreme Y coordinate range\".")
			.defineInRange("build_max_y", 319, -64, 319);

	static {
		// Each section change is a pop followed by a push, so sections stay siblings at the top
		// level instead of nesting.
		BUILDER.pop();
		BUILDER.push("performance");
	}

	/**
	 * A value of 1 advances work every tick; the upper bound of 200 ticks is ten seconds at 20
	 * ticks per second.
	 */
	public static final ModConfigSpec.IntValue PLOTGEN_INTERVAL_TICKS = BUILDER
			.comment("How often the generator advances work (in ticks).")
			.defineInRange("plotgen_interval_ticks", 1, 1, 200);

	/**
	 * The floor of 1024 keeps the budget from being set to a trivially small number of writes.
	 */
	public static final ModConfigSpec.IntValue BLOCKS_PER_TICK = BUILDER
			.comment("Soft budget for native block writes per server tick while generating.")
			.defineInRange("blocks_per_tick", 65536, 1024, 1_000_000);

	static {
		BUILDER.pop();
		BUILDER.push("editing");
	}

	/**
	 * A per-request cap: with the default, a selection larger than 2048 blocks exceeds the limit.
	 */
	public static final ModConfigSpec.IntValue MAX_SELECTION_BLOCKS = BUILDER
			.comment("Maximum blocks changed by selection fill/clear per request.")
			.defineInRange("max_selection_blocks", 2048, 1, 1_000_000);

	/**
	 * A plain string define with no validator, so any text is accepted here.
	 */
	public static final ModConfigSpec.ConfigValue<String> SELECTION_TOOL = BUILDER
			.comment("Item id used like a WorldEdit axe for two-corner selection inside your plot.")
			.define("selection_tool", "minecraft:wooden_axe");

	static {
		BUILDER.pop();
		BUILDER.push("admin");
	}

	/**
	 * Defaults to false, so the extra screen tools are off on dedicated servers until an operator
	 * enables them.
	 */
	public static final ModConfigSpec.BooleanValue ALLOW_PLOT_ADMIN_TOOLS = BUILDER
			.comment("If true, operators (permission level 4+) see extra tools on the normal /plot screen (e.g. regen unclaimed) on dedicated servers.",
					"When false, those buttons only appear in a development (IDE) environment.",
					"The dedicated /plot admin GUI and command require permission level 4+ regardless of this flag.")
			.define("allow_plot_admin_tools", false);

	static {
		BUILDER.pop();
		BUILDER.push("feature");
	}

	/**
	 * This flag and plot_command_enabled combine in DraroLiaFeatures, where a Velocity transfer
	 * needs the command on, the dimension off and a non-blank target.
	 */
	public static final ModConfigSpec.BooleanValue DIMENSION_ENABLED = BUILDER
			.comment("If true, this server hosts the local build dimension (plot generation, claim/teleport, inventory swap).",
					"If false, treat this backend as a hub: local plot world usage is disabled (buildLevel acts as missing).",
					"The datapack dimension id build_dim:build may still appear in registries; gameplay will not use it.",
					"Use velocity_target_server so /plot can send players to the real build backend via Velocity.")
			.define("dimension_enabled", true);

	public static final ModConfigSpec.BooleanValue PLOT_COMMAND_ENABLED = BUILDER
			.comment("If false, /plot is still registered everywhere but replies that plots are disabled.",
					"If true and dimension_enabled is true, /plot opens the local plot GUI.",
					"If true and dimension_enabled is false, /plot transfers via Velocity when velocity_target_server is set.")
			.define("plot_command_enabled", true);

	/**
	 * DraroLiaFeatures trims this value, so a value of only spaces counts as empty and disables
	 * the transfer.
	 */
	public static final ModConfigSpec.ConfigValue<String> VELOCITY_TARGET_SERVER = BUILDER
			.comment("Velocity server name (from velocity.toml) to Connect when dimension_enabled=false and plot_command_enabled=true.",
					"Empty string disables proxy transfer (hub /plot will only show an error).",
					"Uses the bungeecord:main plugin channel (Java writeUTF Connect + server name).")
			.define("velocity_target_server", "");

	/**
	 * DraroLiaFeatures ANDs this with dimension_enabled, so it has no effect when the dimension is
	 * disabled.
	 */
	public static final ModConfigSpec.BooleanValue FORCE_THIS_DIMENSION = BUILDER
			.comment("If true, any player not already in build_dim:build is forced into that dimension (dedicated build-server mode).",
					"Requires dimension_enabled=true. Ignored on hub backends where the local dimension is disabled.",
					"Landing position uses force_x / force_y / force_z below.")
			.define("force_this_dimension", false);

	/**
	 * The horizontal bounds of ±30,000,000 match those used for spawn x and z.
	 */
	public static final ModConfigSpec.IntValue FORCE_X = BUILDER
			.comment("Block X to place players at when force_this_dimension teleports them into the build dim.")
			.defineInRange("force_x", 0, -30_000_000, 30_000_000);

	public static final ModConfigSpec.IntValue FORCE_Y = BUILDER
			.comment("Block Y to place players at when force_this_dimension teleports them into the build dim.")
			.defineInRange("force_y", 63, -64, 320);

	public static final ModConfigSpec.IntValue FORCE_Z = BUILDER
			.comment("Block Z to place players at when force_this_dimension teleports them into the build dim.")
			.defineInRange("force_z", 0, -30_000_000, 30_000_000);

	/**
	 * Also trimmed by DraroLiaFeatures; a non-blank value with forcing active routes leave exits
	 * through the proxy.
	 */
	public static final ModConfigSpec.ConfigValue<String> FORCE_EXIT_VELOCITY_SERVER = BUILDER
			.comment("When force_this_dimension is true, plot remove (and other leave-to-spawn exits) send the player to this Velocity server",
					"instead of teleporting to local [spawn] overworld coords (which would be wrong on a build-only backend).",
					"Default \"spawn\". Empty string falls back to local [spawn] teleport (usually undesirable with force enabled).")
			.define("force_exit_velocity_server", "spawn");

	static {
		BUILDER.pop();
		BUILDER.push("restrictions");
	}

	/**
	 * The validator accepts only String elements; defineListAllowEmpty lets an empty list through,
	 * which blocks nothing.
	 */
	public static final ModConfigSpec.ConfigValue<List<? extends String>> BLOCKED_BLOCK_PLACEMENTS = BUILDER
			.comment("Block IDs (modid:path) that cannot exist in the build dimension (any write path, including schematics).",
					"Non-air blocks above build_max_y are also rejected (air is still allowed so illegal blocks can be cleared).",
					"Ender chest placement is always allowed in code (even if an old serverconfig still lists minecraft:ender_chest here); use blocked_block_right_clicks to block opening it in the build dim.",
					"Edit the live list in saves/<world>/serverconfig/build_dim-server.toml under [restrictions] -> blocked_block_placements.",
					"If you upgraded from an older DraroLia, that file may still have an old list — add new IDs there manually; defaults are not merged into existing configs.")
			.defineListAllowEmpty("blocked_block_placements", List.of(
					"minecraft:end_portal",
					"minecraft:end_portal_frame",
					"minecraft:end_gateway",
					"numismatics:bank_terminal",
					"nts:sell_station"), o -> o instanceof String);

	/**
	 * A separate list from placements, so a block such as the ender chest can be placed but not
	 * opened.
	 */
	public static final ModConfigSpec.ConfigValue<List<? extends String>> BLOCKED_BLOCK_RIGHT_CLICKS = BUILDER
			.comment("Block IDs (modid:path) that cannot be right-clicked (use) in the build dimension.",
					"Applies to the clicked block; cancel is server-side and runs before plot selection tool handling.",
					"Create: Northstar Redux uses mod id northstar — rocket controls are northstar:rocket_controls.",
					"Edit in serverconfig under [restrictions] -> blocked_block_right_clicks.")
			.defineListAllowEmpty("blocked_block_right_clicks", List.of(
					"minecraft:ender_chest",
					"northstar:rocket_controls"), o -> o instanceof String);

	/**
	 * Defaults to an empty list, so no commands are blocked until entries are added.
	 */
	public static final ModConfigSpec.ConfigValue<List<? extends String>> BLOCKED_COMMANDS = BUILDER
			.comment("Root command literals to block (NeoForge CommandEvent). Each entry must be a TOML string in double quotes.",
					"Example: blocked_commands = [\"enderchest\", \"ftbchunks\", \"ftbteams\"] — invalid TOML (e.g. [enderchest] without quotes) fails to load and NeoForge may reset this file to defaults.",
					"One word: matches the first token (/foo -> foo). Multiple words: matches that prefix (/ender chest -> use \"ender chest\" or block only \"ender\").",
					"Comparison is case-insensitive. When blocked_commands_only_in_build_dimension is true, only players in the build dimension are affected.",
					"Does not affect the console or command blocks (player chat/commands only).",
					"FTB Chunks: blocking /ftbchunks here does not stop the map GUI from claiming or force-loading chunks.",
					"Add dimension build_dim:build to FTB Chunks' serverconfig denylist / no-claim list for your pack (key names depend on FTB Chunks version; check ftbchunks-world.snbt after first boot).",
					"FTB Quests: progression is not dimension-scoped; players can complete tasks in the build dimension and claim rewards elsewhere.",
					"Use pack design (task types), KubeJS, or stages — DraroLia does not integrate FTB Quests APIs.")
			.defineListAllowEmpty("blocked_commands", List.of(), o -> o instanceof String);

	/**
	 * It has no comment string; its meaning is given in the blocked_commands comment, and the
	 * default of true limits blocking to the build dimension.
	 */
	public static final ModConfigSpec.BooleanValue BLOCKED_COMMANDS_ONLY_IN_BUILD_DIMENSION = BUILDER
			.define("blocked_commands_only_in_build_dimension", true);

	static {
		BUILDER.pop();
		// Keys in this section are short ("dimension", "x", "y", "z"); the section name qualifies
		// them as spawn.x and so on.
		BUILDER.push("spawn");
	}

	/**
	 * A plain string with no validator.
	 */
	public static final ModConfigSpec.ConfigValue<String> SPAWN_DIMENSION = BUILDER
			.comment("Dimension to send players when they remove their plot (same-server exit).",
					"Ignored when force_this_dimension is true and force_exit_velocity_server is set — that path uses Velocity instead.")
			.define("dimension", "minecraft:overworld");

	/**
	 * The x, y and z defaults give (0, 64, 0) in the configured dimension.
	 */
	public static final ModConfigSpec.IntValue SPAWN_X = BUILDER.defineInRange("x", 0, -30_000_000, 30_000_000);

	public static final ModConfigSpec.IntValue SPAWN_Y = BUILDER.defineInRange("y", 64, -64, 320);

	public static final ModConfigSpec.IntValue SPAWN_Z = BUILDER.defineInRange("z", 0, -30_000_000, 30_000_000);

	static {
		// Returns the builder to root; build() below expects every push to have been popped.
		BUILDER.pop();
	}

	/**
	 * Declared last so that class initialization has already run every define and pop above before
	 * build() snapshots them.
	 */
	public static final ModConfigSpec SERVER_SPEC = BUILDER.build();
}
