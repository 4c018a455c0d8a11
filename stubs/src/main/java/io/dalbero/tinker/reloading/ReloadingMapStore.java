// Stand-in for the maker's io.dalbero.tinker library, which no registry serves: only the members
// this project calls.
package io.dalbero.tinker.reloading;

import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Serves the map parsed from a file: loads it on start(), then polls the file's modified time and
 * loads it again when that changes. A failed load keeps the last good map.
 */
@ThreadSafe
public class ReloadingMapStore<K, V> {

  private static final long POLL_MILLIS = 200;

  private final Path path;
  private final IParser<K, V> parser;
  private final List<IListener<K, V>> listeners = new CopyOnWriteArrayList<>();
  @Nullable private volatile ImmutableMap<K, V> map;
  @Nullable private Instant lastModifiedTime;

  public ReloadingMapStore(Path path, IParser<K, V> parser) {
    this.path = path;
    this.parser = parser;
  }

  public ReloadingMapStore<K, V> addListener(IListener<K, V> listener) {
    listeners.add(listener);
    return this;
  }

  /** Loads the file once before it returns, then watches it on a daemon thread. */
  public void start() {
    reloadIfModified();
    Thread watcher = new Thread(() -> {
      while (true) {
        try {
          Thread.sleep(POLL_MILLIS);
        } catch (InterruptedException e) {
          return;
        }
        reloadIfModified();
      }
    }, "reloading " + path);
    watcher.setDaemon(true);
    watcher.start();
  }

  /** The last good map; empty before any. */
  public ImmutableMap<K, V> getMap() {
    ImmutableMap<K, V> current = map;
    return current == null ? ImmutableMap.of() : current;
  }

  public V get(K key) throws NoSuchElementException {
    V value = getMap().get(key);
    if (value == null) {
      throw new NoSuchElementException(String.valueOf(key));
    }
    return value;
  }

  private synchronized void reloadIfModified() {
    Instant modifiedTime;
    try {
      modifiedTime = Files.getLastModifiedTime(path).toInstant();
    } catch (IOException e) {
      // A missing file is reported once, by the load below, and not again until it changes.
      modifiedTime = Instant.MIN;
    }
    if (modifiedTime.equals(lastModifiedTime)) {
      return;
    }
    lastModifiedTime = modifiedTime;
    ImmutableMap<K, V> newMap;
    try {
      newMap = parser.parse(path);
    } catch (IOException | RuntimeException e) {
      listeners.forEach(listener -> listener.onError(e));
      return;
    }
    ImmutableMap<K, V> oldMap = map;
    map = newMap;
    for (IListener<K, V> listener : listeners) {
      listener.onReload(path, newMap, oldMap, modifiedTime);
    }
  }

  public interface IParser<K, V> {

    ImmutableMap<K, V> parse(Path path) throws IOException;
  }

  public interface IListener<K, V> {

    /** After each good load; oldValue is null the first time. */
    void onReload(
        Path path,
        ImmutableMap<K, V> newValue,
        @Nullable ImmutableMap<K, V> oldValue,
        Instant modifiedTime);

    /** After a failed load; the last good map stays. */
    void onError(Throwable t);
  }
}
