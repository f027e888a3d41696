// Stand-in for the scm common library (stubs/), not the real thing.
package kd.scm.common.util;

import java.util.List;
import java.util.stream.Collectors;

/** Stand-in for the scm common library's error helper: the errors of a result, one text. */
public class ExceptionUtil {
    public static String getErrorInfoDetails(List<?> infos) {
        return infos.stream().map(String::valueOf).collect(Collectors.joining("; "));
    }
}
