package com.drarolia.plot.inventory;

import com.drarolia.DraroLiaMod;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;

/**
 * Optional Curios support via reflection so the mod has no compile-time Curios dependency.
 */
public final class CuriosReflectionInventoryBridge implements PlotInventoryBridge {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Class names are strings, so this class loads without Curios on the classpath.
     */
    private static final String CURIOS_API = "top.theillusivec4.curios.api.CuriosApi";

    private final Method getCuriosInventory;
    private final Method getEquippedCurios;
    private final Method getSlots;
    private final Method getStackInSlot;
    private final Method setStackInSlot;

    /**
     * Every method is resolved once here. If any one is missing, construction throws and the
     * bridge is never registered.
     */
    private CuriosReflectionInventoryBridge() throws ReflectiveOperationException {
        Class<?> curiosApi = Class.forName(CURIOS_API);
        // The lookup is static, so invoke it with a null receiver.
        this.getCuriosInventory = curiosApi.getMethod("getCuriosInventory", LivingEntity.class);

        Class<?> handlerClass = Class.forName("top.theillusivec4.curios.api.type.capability.ICuriosItemHandler");
        this.getEquippedCurios = handlerClass.getMethod("getEquippedCurios");

        // The equipped-curios object is driven through the NeoForge IItemHandlerModifiable
        // interface. Lookups on that interface work for whatever class Curios returns.
        Class<?> equippedClass = Class.forName("net.neoforged.neoforge.items.IItemHandlerModifiable");
        this.getSlots = equippedClass.getMethod("getSlots");
        this.getStackInSlot = equippedClass.getMethod("getStackInSlot", int.class);
        this.setStackInSlot = equippedClass.getMethod("setStackInSlot", int.class, ItemStack.class);
    }

    public static void tryRegister() {
        if (!ModList.get().isLoaded("curios")) {
            return;
        }
        try {
            PlotInventoryRegistry.register(new CuriosReflectionInventoryBridge());
            DraroLiaMod.LOGGER.debug("Build Dim: Curios inventory bridge active.");
        } catch (Throwable t) {
            LOGGER.warn("Build Dim: Curios is loaded but inventory bridge could not initialize: {}", t.toString());
        }
    }

    @Override
    public int priority() {
        return 50;
    }

    @Override
    public boolean hasItemsBlockingBuildEntry(ServerPlayer player) {
        try {
            @SuppressWarnings("unchecked")
            Optional<?> opt = (Optional<?>) getCuriosInventory.invoke(null, player);
            // An empty Optional means this player has no curios inventory, so nothing blocks
            // entry.
            if (opt.isEmpty()) {
                return false;
            }
            Object handler = opt.get();
            Object equipped = getEquippedCurios.invoke(handler);
            int slots = (Integer) getSlots.invoke(equipped);
            for (int i = 0; i < slots; i++) {
                ItemStack stack = (ItemStack) getStackInSlot.invoke(equipped, i);
                if (!stack.isEmpty()) {
                    return true;
                }
            }
        } catch (ReflectiveOperationException e) {
            LOGGER.warn("Build Dim: Curios bridge check failed: {}", e.toString());
        }
        return false;
    }

    @Override
    public void clearForBuildSession(ServerPlayer player) {
        clearEquipped(player);
    }

    @Override
    public void clearWhenLeavingBuildSession(ServerPlayer player) {
        clearEquipped(player);
    }

    private void clearEquipped(ServerPlayer player) {
        try {
            @SuppressWarnings("unchecked")
            Optional<?> opt = (Optional<?>) getCuriosInventory.invoke(null, player);
            if (opt.isEmpty()) {
                return;
            }
            Object handler = opt.get();
            Object equipped = getEquippedCurios.invoke(handler);
            int slots = (Integer) getSlots.invoke(equipped);
            ItemStack empty = ItemStack.EMPTY;
            for (int i = 0; i < slots; i++) {
                setStackInSlot.invoke(equipped, i, empty);
            }
        } catch (ReflectiveOperationException e) {
            LOGGER.warn("Build Dim: Curios bridge clear failed: {}", e.toString());
        }
    }
}
