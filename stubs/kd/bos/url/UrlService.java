// Stand-in for the host platform (stubs/), not the real thing.
package kd.bos.url;

/**
 * Stand-in for the platform's URL service: the domain context url comes from the system property
 * kd.domain.contextUrl, on this machine by default.
 */
public class UrlService {
    public static String getDomainContextUrl() {
        return System.getProperty("kd.domain.contextUrl", "http://localhost:8080/ierp");
    }
}
