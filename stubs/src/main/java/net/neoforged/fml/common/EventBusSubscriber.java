// Stand-in for NeoForge FML's net.neoforged.fml.common.EventBusSubscriber: only the members build_dim uses.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose static {@code @SubscribeEvent} methods the loader registers on a bus
 * (the game bus unless {@link #bus()} says otherwise).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    /** Mod id the class belongs to; empty means the mod whose package tree holds it. */
    String modid() default "";

    /** Which bus receives the class. */
    Bus bus() default Bus.GAME;

    /** The two buses a subscriber can be put on. */
    enum Bus {
        /** {@code NeoForge.EVENT_BUS}. */
        GAME,
        /** The mod's own bus. */
        MOD
    }
}
