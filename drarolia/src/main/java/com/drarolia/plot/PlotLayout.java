/*
 * Converts linear plot indices into block footprints on a grid that starts at the origin and grows
 * toward positive X and Z. It also builds footprints for the gap strips and gap crossings, and
 * maps labels or block coordinates back to indices. Grid dimensions come from a PlotStore through
 * the small accessors, or from explicit arguments in the overloads that describe another grid,
 * such as the old grid before a shrink. Each cell is one stride wide: the plot fills its low-X,
 * low-Z corner and the gap lies on its +X and +Z sides. Gap footprints carry negative synthetic
 * indices and short marker labels, outside the range of real plot indices.
 */
package com.drarolia.plot;

import com.drarolia.config.DraroLiaConfig;
import com.drarolia.config.DraroLiaFeatures;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

/**
 * Maps a plot index → grid cell → footprint in the Build dimension.
 *
 * Plot footprint: plot chunk size × 16 blocks per side.
 * Stride:         (plot chunks + gap chunks) × 16 blocks pitch.
 *
 * Index layout: left→right is A, B, C…; top→bottom is row 1, 2, 3… with digits starting at 1 (row = index/w + 1).
 */
public final class PlotLayout {

    private PlotLayout() {}

    public static int chunkSize(PlotStore store) {
        return store.effectivePlotChunkSize();
    }

    public static int gapChunkSize(PlotStore store) {
        return store.effectiveGapChunkSize();
    }

    public static int plotsPerRow(PlotStore store) {
        return store.effectivePlotsPerRow();
    }

    public static int prebuildRows(PlotStore store) {
        return store.effectivePrebuildRows();
    }

    public static int plotBlockSize(PlotStore store) {
        // Side length in blocks, for example 4 chunks gives 64 blocks.
        return chunkSize(store) * 16;
    }

    public static int strideBlocks(PlotStore store) {
        // Distance between the low edges of neighbouring cells, for example (4 plot + 1 gap
        // chunks) × 16 = 80 blocks.
        return (chunkSize(store) + gapChunkSize(store)) * 16;
    }

    public static int totalPlots(PlotStore store) {
        // Zero or negative when either dimension is non-positive, which the callers below treat as
        // an empty grid.
        return plotsPerRow(store) * prebuildRows(store);
    }

    /**
     * Min and max are inclusive block coordinates. The centers are integer midpoints that round
     * down for even widths, so a plot spanning 0..63 has center 31.
     */
    public record PlotBounds(
        int index,
        int row,
        int col,
        String label,
        int minX, int maxX,
        int minZ, int maxZ,
        int centerX, int centerZ
    ) {
        /**
         * Lowest X and lowest Z is the north-west corner in Minecraft axes, placed at Y 0.
         */
        public BlockPos nwCorner() {
            return new BlockPos(minX, 0, minZ);
        }

        /**
         * The Y value is read from config each time this is called, so a config change affects
         * later teleports.
         */
        public BlockPos teleportPos() {
            return new BlockPos(centerX, DraroLiaConfig.TELEPORT_Y.get(), centerZ);
        }
    }

    public static PlotBounds bounds(PlotStore store, int index) {
        int total = totalPlots(store);
        // An empty grid yields a placeholder at the origin labelled "?" instead of throwing or
        // dividing by zero below.
        if (total <= 0) return new PlotBounds(0, 0, 0, "?", 0, 0, 0, 0, 0, 0);

        // Out-of-range indices are clamped, so -5 becomes plot 0 and any index past the end
        // becomes the last plot; callers cannot detect a bad index from the result.
        int i = Mth.clamp(index, 0, total - 1);
        // Example with 3 per row, a stride of 80 and a size of 64: index 7 gives row 2, col 1, X
        // 80..143, Z 160..223, center (111, 191), label B3.
        int row = i / plotsPerRow(store);
        int col = i % plotsPerRow(store);

        int minX = col * strideBlocks(store);
        int minZ = row * strideBlocks(store);
        int maxX = minX + plotBlockSize(store) - 1;
        int maxZ = minZ + plotBlockSize(store) - 1;
        int centerX = (minX + maxX) / 2;
        int centerZ = (minZ + maxZ) / 2;

        return new PlotBounds(i, row, col, label(col, row), minX, maxX, minZ, maxZ, centerX, centerZ);
    }

    /** Footprint for a hypothetical grid with the given dimensions. */
    public static PlotBounds boundsWithDimensions(
        int index, int plotsPerRow, int prebuildRows, int plotChunks, int gapChunks
    ) {
        // Uses the same arithmetic as bounds, but with explicit dimensions instead of the store's
        // settings.
        int total = plotsPerRow * prebuildRows;
        if (total <= 0) return new PlotBounds(0, 0, 0, "?", 0, 0, 0, 0, 0, 0);

        int i = Mth.clamp(index, 0, total - 1);
        int row = i / plotsPerRow;
        int col = i % plotsPerRow;
        int pbs = plotChunks * 16;
        int stride = (plotChunks + gapChunks) * 16;
        int minX = col * stride;
        int minZ = row * stride;
        int maxX = minX + pbs - 1;
        int maxZ = minZ + pbs - 1;
        int centerX = (minX + maxX) / 2;
        int centerZ = (minZ + maxZ) / 2;
        return new PlotBounds(i, row, col, label(col, row), minX, maxX, minZ, maxZ, centerX, centerZ);
    }

    /**
     * Gap strips between grid cells (same dimensions as {@link #bounds(PlotStore, int)}).
     * Horizontal strips span full plot width; vertical strips span full plot height.
     */
    public static List<PlotBounds> interPlotGapFootprints(PlotStore store) {
        int gapBlocks = gapChunkSize(store) * 16;
        // With no gap, the plots touch and there are no strips to return.
        if (gapBlocks <= 0) return List.of();
        int w = plotsPerRow(store);
        int h = prebuildRows(store);
        int p = plotBlockSize(store);
        int s = strideBlocks(store);
        List<PlotBounds> out = new ArrayList<>();
        // Synthetic indices count up from -10000 in emission order, with all vertical strips
        // first.
        int syntheticIndex = -10_000;
        // Vertical strips sit between column c and c+1 in every row, which gives w-1 per row. Each
        // starts at the plot's +X edge and covers only the plot's Z span, so the crossing squares
        // are excluded. A 3×2 grid yields 2·2 + 1·3 = 7 strips.
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w - 1; c++) {
                int minX = c * s + p;
                int maxX = minX + gapBlocks - 1;
                int minZ = r * s;
                int maxZ = r * s + p - 1;
                out.add(new PlotBounds(syntheticIndex++, r, c, "gap", minX, maxX, minZ, maxZ,
                    (minX + maxX) / 2, (minZ + maxZ) / 2));
            }
        }
        // Horizontal strips lie south of rows 0..h-2 and cover each plot's X span; row and col
        // record the plot to the north-west of the strip.
        for (int r = 0; r < h - 1; r++) {
            for (int c = 0; c < w; c++) {
                int minX = c * s;
                int maxX = c * s + p - 1;
                int minZ = r * s + p;
                int maxZ = minZ + gapBlocks - 1;
                out.add(new PlotBounds(syntheticIndex++, r, c, "gap", minX, maxX, minZ, maxZ,
                    (minX + maxX) / 2, (minZ + maxZ) / 2));
            }
        }
        return out;
    }

    /** Gap strips orthogonally adjacent to one plot. */
    public static List<PlotBounds> neighboringGapFootprints(PlotStore store, int index) {
        int gapBlocks = gapChunkSize(store) * 16;
        if (gapBlocks <= 0) return List.of();
        int w = plotsPerRow(store);
        int h = prebuildRows(store);
        int total = totalPlots(store);
        // Unlike bounds, an out-of-range index is not clamped; the method returns no strips.
        if (total <= 0 || index < 0 || index >= total) return List.of();
        int row = index / w;
        int col = index % w;
        int p = plotBlockSize(store);
        int s = strideBlocks(store);
        List<PlotBounds> out = new ArrayList<>(4);
        // Up to four consecutive ids per plot, for example index 3 uses -70030 to -70027. Row and
        // col record this plot, not the strip's own cell.
        int sid = -70_000 - index * 10;
        if (col > 0) {
            // The west strip belongs to the previous cell: it ends at col·s − 1, one block before
            // this plot's minX, because s = p + gap.
            int minX = (col - 1) * s + p;
            int maxX = minX + gapBlocks - 1;
            int minZ = row * s;
            int maxZ = row * s + p - 1;
            out.add(new PlotBounds(sid++, row, col, "gap~", minX, maxX, minZ, maxZ,
                (minX + maxX) / 2, (minZ + maxZ) / 2));
        }
        // Only sides that have a neighbour get a strip, so corner plots get two, edge plots get
        // three and interior plots get four.
        if (col < w - 1) {
            int minX = col * s + p;
            int maxX = minX + gapBlocks - 1;
            int minZ = row * s;
            int maxZ = row * s + p - 1;
            out.add(new PlotBounds(sid++, row, col, "gap~", minX, maxX, minZ, maxZ,
                (minX + maxX) / 2, (minZ + maxZ) / 2));
        }
        // The north strip lies at lower Z, in the previous row's cell.
        if (row > 0) {
            int minX = col * s;
            int maxX = col * s + p - 1;
            int minZ = (row - 1) * s + p;
            int maxZ = minZ + gapBlocks - 1;
            out.add(new PlotBounds(sid++, row, col, "gap~", minX, maxX, minZ, maxZ,
                (minX + maxX) / 2, (minZ + maxZ) / 2));
        }
        if (row < h - 1) {
            int minX = col * s;
            int maxX = col * s + p - 1;
            int minZ = row * s + p;
            int maxZ = minZ + gapBlocks - 1;
            out.add(new PlotBounds(sid++, row, col, "gap~", minX, maxX, minZ, maxZ,
                (minX + maxX) / 2, (minZ + maxZ) / 2));
        }
        return out;
    }

    /** Vertical gap between column {@code betweenCol} and {@code betweenCol + 1}, row {@code row} (indices in current grid). */
    public static Optional<PlotBounds> verticalGapStrip(
        int betweenCol,
        int row,
        int plotsWide,
        int plotsHigh,
        int plotChunks,
        int gapChunks
    ) {
        int gapBlocks = gapChunks * 16;
        // Returns empty when there is no gap or the grid is empty.
        if (gapBlocks <= 0 || plotsWide <= 0 || plotsHigh <= 0) return Optional.empty();
        // The last column has no strip to its right, so betweenCol must be in 0..plotsWide-2.
        if (betweenCol < 0 || betweenCol >= plotsWide - 1 || row < 0 || row >= plotsHigh) return Optional.empty();
        int p = plotChunks * 16;
        int s = (plotChunks + gapChunks) * 16;
        int minX = betweenCol * s + p;
        int maxX = minX + gapBlocks - 1;
        int minZ = row * s;
        int maxZ = row * s + p - 1;
        // For example, betweenCol 2 and row 5 give -520005; ids stay distinct while row is below
        // 10000.
        int sid = -500_000 - betweenCol * 10_000 - row;
        return Optional.of(new PlotBounds(sid, row, betweenCol, "gap|", minX, maxX, minZ, maxZ,
            (minX + maxX) / 2, (minZ + maxZ) / 2));
    }

    public static Optional<PlotBounds> verticalGapStrip(PlotStore store, int betweenCol, int row) {
        return verticalGapStrip(betweenCol, row, plotsPerRow(store), prebuildRows(store), chunkSize(store), gapChunkSize(store));
    }

    /** Horizontal gap between row {@code betweenRow} and {@code betweenRow + 1}, column {@code col}. */
    public static Optional<PlotBounds> horizontalGapStrip(
        int col,
        int betweenRow,
        int plotsWide,
        int plotsHigh,
        int plotChunks,
        int gapChunks
    ) {
        int gapBlocks = gapChunks * 16;
        if (gapBlocks <= 0 || plotsWide <= 0 || plotsHigh <= 0) return Optional.empty();
        // The last row has no strip below it, so betweenRow must be in 0..plotsHigh-2.
        if (col < 0 || col >= plotsWide || betweenRow < 0 || betweenRow >= plotsHigh - 1) return Optional.empty();
        int p = plotChunks * 16;
        int s = (plotChunks + gapChunks) * 16;
        int minX = col * s;
        int maxX = col * s + p - 1;
        int minZ = betweenRow * s + p;
        int maxZ = minZ + gapBlocks - 1;
        // The -600000 base keeps these ids apart from vertical strips, which start at -500000.
        int sid = -600_000 - col * 10_000 - betweenRow;
        return Optional.of(new PlotBounds(sid, betweenRow, col, "gap\u2014", minX, maxX, minZ, maxZ,
            (minX + maxX) / 2, (minZ + maxZ) / 2));
    }

    public static Optional<PlotBounds> horizontalGapStrip(PlotStore store, int col, int betweenRow) {
        return horizontalGapStrip(col, betweenRow, plotsPerRow(store), prebuildRows(store), chunkSize(store), gapChunkSize(store));
    }

    /**
     * Square where the vertical and horizontal gaps cross between four plots, at grid
     * intersection ({@code betweenCol}, {@code betweenRow}).
     */
    public static Optional<PlotBounds> gapIntersection(
        int betweenCol,
        int betweenRow,
        int plotsWide,
        int plotsHigh,
        int plotChunks,
        int gapChunks
    ) {
        int gapBlocks = gapChunks * 16;
        if (gapBlocks <= 0 || plotsWide <= 0 || plotsHigh <= 0) return Optional.empty();
        // Crossings exist only at interior grid lines, so both coordinates must be below their
        // dimension minus one.
        if (betweenCol < 0 || betweenCol >= plotsWide - 1 || betweenRow < 0 || betweenRow >= plotsHigh - 1) {
            return Optional.empty();
        }
        int p = plotChunks * 16;
        int s = (plotChunks + gapChunks) * 16;
        // A gap-sized square at the diagonal corner of plot (betweenCol, betweenRow). With p = 64,
        // a gap of 16 and s = 80, crossing (0, 0) covers X 64..79 and Z 64..79.
        int minX = betweenCol * s + p;
        int maxX = minX + gapBlocks - 1;
        int minZ = betweenRow * s + p;
        int maxZ = minZ + gapBlocks - 1;
        int sid = -700_000 - betweenCol * 10_000 - betweenRow;
        return Optional.of(new PlotBounds(sid, betweenRow, betweenCol, "gap+", minX, maxX, minZ, maxZ,
            (minX + maxX) / 2, (minZ + maxZ) / 2));
    }

    public static Optional<PlotBounds> gapIntersection(PlotStore store, int betweenCol, int betweenRow) {
        return gapIntersection(betweenCol, betweenRow, plotsPerRow(store), prebuildRows(store), chunkSize(store), gapChunkSize(store));
    }

    /**
     * After a grid shrink (width/height only), enumerates all gap strip and intersection footprints
     * in the old grid that are not inside the new grid's gap extents.
     */
    public static List<PlotBounds> orphanGapFootprintsAfterGridShrink(
        int oldW,
        int oldH,
        int newW,
        int newH,
        int plotChunks,
        int gapChunks
    ) {
        // With no gap or an empty old grid there is nothing to wipe.
        if (gapChunks <= 0 || oldW <= 0 || oldH <= 0) return List.of();
        // Returns nothing only when neither dimension shrank; if one grows while the other
        // shrinks, the orphan pieces along the shrunk axis are still listed. A new dimension of
        // zero marks every piece as an orphan.
        if (newW >= oldW && newH >= oldH) return List.of();
        List<PlotBounds> out = new ArrayList<>();
        for (int row = 0; row < oldH; row++) {
            for (int betweenCol = 0; betweenCol < oldW - 1; betweenCol++) {
                // A vertical strip survives if its row still exists and both columns it separates
                // still exist. Going from 4 to 3 wide, betweenCol 2 (between C and D) is orphaned.
                boolean keep = row < newH && betweenCol < newW - 1;
                if (!keep) {
                    // Footprints are computed against the old grid, where these indices are in
                    // range, so the Optional is filled.
                    verticalGapStrip(betweenCol, row, oldW, oldH, plotChunks, gapChunks).ifPresent(out::add);
                }
            }
        }
        for (int betweenRow = 0; betweenRow < oldH - 1; betweenRow++) {
            for (int col = 0; col < oldW; col++) {
                // A horizontal strip survives if its column exists and both rows it separates
                // still exist.
                boolean keep = col < newW && betweenRow < newH - 1;
                if (!keep) {
                    horizontalGapStrip(col, betweenRow, oldW, oldH, plotChunks, gapChunks).ifPresent(out::add);
                }
            }
        }
        for (int br = 0; br < oldH - 1; br++) {
            for (int bc = 0; bc < oldW - 1; bc++) {
                // A crossing survives only if all four plots around it remain in the new grid. The
                // output lists vertical strips, then horizontal strips, then crossings.
                boolean keep = bc < newW - 1 && br < newH - 1;
                if (!keep) {
                    gapIntersection(bc, br, oldW, oldH, plotChunks, gapChunks).ifPresent(out::add);
                }
            }
        }
        return out;
    }

    /** Full stride block for a grid cell (plot + gap). */
    public static PlotBounds strideSlotFootprint(int index, int plotsPerRow, int prebuildRows, int plotChunks, int gapChunks) {
        int total = plotsPerRow * prebuildRows;
        if (total <= 0) return new PlotBounds(0, 0, 0, "?", 0, 0, 0, 0, 0, 0);
        // Clamps out-of-range indices and handles an empty grid the same way as bounds.
        int i = Mth.clamp(index, 0, total - 1);
        int row = i / plotsPerRow;
        int col = i % plotsPerRow;
        int stride = (plotChunks + gapChunks) * 16;
        int minX = col * stride;
        int minZ = row * stride;
        // Unlike bounds, this extends to stride − 1, so it also covers the cell's east and south
        // gap strips and their crossing. Index 0 with a stride of 80 spans 0..79 on both axes.
        int maxX = minX + stride - 1;
        int maxZ = minZ + stride - 1;
        int centerX = (minX + maxX) / 2;
        int centerZ = (minZ + maxZ) / 2;
        return new PlotBounds(i, row, col, label(col, row), minX, maxX, minZ, maxZ, centerX, centerZ);
    }

    /** Grid label: {@code col} = bijective base-26 column (A…Z, AA, …), {@code row} = 0-based row (digit = row + 1). */
    public static String label(int col, int row) {
        // Rows are shown from 1, so row 0 of column 0 is "A1". A negative column gives "?"
        // followed by the row digit.
        return columnLetters(col) + (row + 1);
    }

    private static String columnLetters(int col) {
        if (col < 0) return "?";
        StringBuilder sb = new StringBuilder();
        // Shifting by one makes the base-26 digits run 1..26 instead of 0..25, so 0 maps to "A",
        // 25 to "Z" and 26 to "AA". Trace for col 27: n = 28 → 27 gives 'B' and then n = 1 → 0
        // gives 'A', which reverses to "AB".
        int n = col + 1;
        while (n > 0) {
            n--;
            sb.append((char) ('A' + (n % 26)));
            n /= 26;
        }
        // Letters are produced least significant first, so they are reversed at the end.
        return sb.reverse().toString();
    }

    /**
     * Parse {@code A1}, {@code B2}, {@code AB12}, … (letters + decimal row with row ≥ 1).
     * Returns a linear plot index in the same layout as {@link #bounds(PlotStore, int)}, or -1 if invalid.
     */
    public static int indexFromLabel(PlotStore store, String raw) {
        // Null is treated as empty and rejected; upper-casing lets "b3" parse like "B3".
        String s = raw == null ? "" : raw.trim().toUpperCase();
        // The shortest valid label has one letter and one digit.
        if (s.length() < 2) return -1;
        int split = 0;
        // Character.isLetter also accepts non-ASCII letters; parseColumnLetters rejects them
        // afterwards.
        while (split < s.length() && Character.isLetter(s.charAt(split))) {
            split++;
        }
        if (split == 0 || split == s.length()) return -1;
        String letters = s.substring(0, split);
        // Every non-digit after the letter run is dropped, so "B 3" and "B-3" both give row 3.
        String digits = s.substring(split).replaceAll("[^0-9]", "");
        if (digits.isEmpty()) return -1;
        int col = parseColumnLetters(letters);
        if (col < 0) return -1;
        int rowHuman;
        try {
            // A digit run too long for an int throws here and is reported as -1.
            rowHuman = Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return -1;
        }
        // Row 0 is rejected because labels count rows from 1.
        if (rowHuman < 1) return -1;
        int row = rowHuman - 1;
        int w = plotsPerRow(store);
        int h = prebuildRows(store);
        // Unlike bounds, labels outside the current grid are rejected rather than clamped. With 3
        // per row, "B3" gives 2·3 + 1 = 7, which matches bounds(7).
        if (col < 0 || col >= w || row < 0 || row >= h) return -1;
        return row * w + col;
    }

    private static int parseColumnLetters(String letters) {
        int col = 0;
        for (int i = 0; i < letters.length(); i++) {
            char c = letters.charAt(i);
            if (c < 'A' || c > 'Z') return -1;
            // Each letter is a digit from 1 to 26: "AB" gives 1·26 + 2 = 28.
            col = col * 26 + (c - 'A' + 1);
        }
        // The sum is converted back to a 0-based column, so "A" gives 0 and "AB" gives 27.
        return col - 1;
    }

    public static int indexAtBlock(PlotStore store, int x, int z) {
        int stride = strideBlocks(store);
        // floorDiv sends negative coordinates to negative cells, so x = -1 gives col -1 and is
        // rejected; plain division would give col 0.
        int col = Math.floorDiv(x, stride);
        int row = Math.floorDiv(z, stride);
        int w = plotsPerRow(store);
        int h = prebuildRows(store);
        if (col < 0 || col >= w || row < 0 || row >= h) return -1;
        int localX = x - col * stride;
        int localZ = z - row * stride;
        int size = plotBlockSize(store);
        // Blocks in a cell's gap part return -1. With a stride of 80 and a size of 64, x = 150
        // falls in col 1 at local 70, inside the gap, while x = 100 (local 20) is inside the plot.
        if (localX < 0 || localX >= size || localZ < 0 || localZ >= size) return -1;
        return row * w + col;
    }

    public static boolean isBuildDimension(Level level) {
        ResourceLocation id = level.dimension().location();
        // Matches the dimension id by its namespace and path strings.
        return id.getNamespace().equals("build_dim") && id.getPath().equals("build");
    }

    public static ServerLevel buildLevel(MinecraftServer server) {
        // Returns null when the dimension feature is off, and getLevel also returns null if the
        // key is not loaded, so callers must check for null.
        if (!DraroLiaFeatures.isDimensionEnabled()) return null;
        return server.getLevel(PlotDimensionKeys.BUILD);
    }
}
