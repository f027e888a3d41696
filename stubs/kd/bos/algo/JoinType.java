// Stand-in for the host platform (stubs/), not the real thing.
package kd.bos.algo;

/** Stand-in for the platform's join kinds. */
public enum JoinType {
    INNER
}
