// Stand-in for the maker's io.dalbero.tinker library, which no registry serves: only the members
// this project calls.
package io.dalbero.tinker.reloading.yaml;

import com.google.common.collect.ImmutableMap;

import io.dalbero.tinker.reloading.ReloadingMapStore;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import org.yaml.snakeyaml.Yaml;

/** Reads the file as a YAML document of type Y, then maps it; an empty document reads as null. */
@Immutable
public abstract class YamlMapParser<Y, K, V> implements ReloadingMapStore.IParser<K, V> {

  protected abstract Class<Y> getYamlType();

  protected abstract ImmutableMap<K, V> parse(Path path, @Nullable Y yml);

  @Override
  public final ImmutableMap<K, V> parse(Path path) throws IOException {
    try (InputStream input = Files.newInputStream(path)) {
      return parse(path, new Yaml().loadAs(input, getYamlType()));
    }
  }
}
