package kd.bos.bec.model;

/** Stand-in for the platform's business event, handed to the event plugins. */
public class KDBizEvent {
}
