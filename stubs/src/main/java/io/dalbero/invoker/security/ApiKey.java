// Stand-in for the maker's io.dalbero.invoker library, which no registry serves: only the members
// this project calls.
package io.dalbero.invoker.security;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

@Immutable
public final class ApiKey {

  private final String id;
  private final String secret;
  private final ImmutableMap<String, String> properties;

  private ApiKey(String id, String secret, ImmutableMap<String, String> properties) {
    this.id = id;
    this.secret = secret;
    this.properties = properties;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public String getId() {
    return id;
  }

  public String getSecret() {
    return secret;
  }

  /** In the order they were set. */
  public ImmutableMap<String, String> getProperties() {
    return properties;
  }

  @NotThreadSafe
  public static final class Builder {

    private String id;
    private String secret;
    private ImmutableMap<String, String> properties = ImmutableMap.of();

    private Builder() {}

    public Builder setId(String id) {
      this.id = id;
      return this;
    }

    public Builder setSecret(String secret) {
      this.secret = secret;
      return this;
    }

    public Builder setProperties(Map<String, String> properties) {
      this.properties = ImmutableMap.copyOf(properties);
      return this;
    }

    public ApiKey build() {
      return new ApiKey(id, secret, properties);
    }
  }
}
