// Stand-in for NeoForge FML's net.neoforged.fml.event.IModBusEvent: marker of events posted on a mod bus.
package net.neoforged.fml.event;

/** Marker for events that go on a mod's own bus (the stand-in mod bus only accepts these). */
public interface IModBusEvent {
}
