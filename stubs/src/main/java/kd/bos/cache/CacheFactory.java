// Stand-in for the host platform: factory of the shared caches (only the members this project calls). The temporary
// file cache keeps each file under target/downloads/ and hands out that path as its url.
package kd.bos.cache;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class CacheFactory {

    public static CacheFactory getCommonCacheFactory() {
        return new CacheFactory();
    }

    public TempFileCache getTempFileCache() {
        return (fileName, in, timeoutSeconds) -> {
            try {
                Path file = Paths.get("target", "downloads", fileName);
                Files.createDirectories(file.getParent());
                Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
                return file.toString();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        };
    }
}
