package kd.bos.algo;

/** Stand-in for the platform's join kinds. */
public enum JoinType {
    INNER
}
