// Stand-in for the host platform (stubs/), not the real thing.
package kd.bos.db;

/** Stand-in for the platform's database route: the name of one database. */
public class DBRoute {
    final String name;

    public DBRoute(String name) {
        this.name = name;
    }
}
