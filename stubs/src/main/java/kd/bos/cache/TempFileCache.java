// Stand-in for the host platform: cache of temporary files handed out by url (only the members this project calls).
package kd.bos.cache;

import java.io.InputStream;

public interface TempFileCache {

    String saveAsUrl(String fileName, InputStream in, int timeoutSeconds);
}
