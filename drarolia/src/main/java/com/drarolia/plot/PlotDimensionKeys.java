package com.drarolia.plot;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** Level key of the build dimension (a data pack dimension). */
public final class PlotDimensionKeys {
    /**
     * Must match the dimension id the data pack defines; level keys elsewhere are compared against
     * this.
     */
    public static final ResourceKey<Level> BUILD =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("build_dim", "build"));

    private PlotDimensionKeys() {
    }
}
