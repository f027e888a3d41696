// Stand-in for the host platform (stubs/), not the real thing.
package kd.bos.bec.model;

/** Stand-in for the platform's business event, handed to the event plugins. */
public class KDBizEvent {
}
