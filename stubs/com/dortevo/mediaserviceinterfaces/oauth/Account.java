/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.mediaserviceinterfaces.oauth;

public interface Account {
    String getName();

    String getEmail();

    String getAvatarImageUrl();

    boolean isSelected();

    boolean isEmpty();
}
